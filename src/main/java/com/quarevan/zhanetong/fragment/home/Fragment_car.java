/*
 * Shows a shop's exhibit list as one page of a CustomPager, filled from a JSON string passed in
 * the fragment arguments. onCreateView inflates the layout, registers it with the pager at
 * position 0 and reads "spid". initView then parses "goodsList" into the list that backs a
 * CarListAdapter, and if nothing is parsed it hides the list and shows a notice instead.
 * getListData fetches a page of models for spid and appends them to the same list, reporting
 * through the handler. Message 1 redraws the list; message 2 ends loading and says there is no
 * more data.
 */
package com.quarevan.zhanetong.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.CarListAdapter;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.XListViewForScroll;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_car extends Fragment {
	private View view ;
	private CustomPager vp;
	private String spid;
	private List<LinkedHashMap<String, Object>> list;
	private CarListAdapter adapter;
	private XListViewForScroll list_dealer_car;
	private TextView txt_notice;
	private int pageNum=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must be called before the view is created; otherwise onCreateView falls back to casting its
	 * container to CustomPager.
	 */
	public void setPager(CustomPager vp) {
		this.vp = vp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_car, null);
		
		if (vp == null) vp = (CustomPager) container; // 系统重建的页面没有经过setPager
		// Position 0 ties this page to the pager's first slot; Fragment_introduce uses slot 1.
		vp.setObjectForPosition(view, 0);
		// The arguments bundle must be set and should carry "spid" and "goodsList"; a null bundle
		// throws here.
		spid = this.getArguments().getString("spid");
		initView();
		
		return view;
	}


	private void initView() {
		list_dealer_car = (XListViewForScroll) view.findViewById(R.id.list_dealer_car);
		list_dealer_car.setPullLoadEnable(true);
		txt_notice=(TextView)view.findViewById(R.id.txt_notice);
		list = new ArrayList<LinkedHashMap<String, Object>>();
		adapter = new CarListAdapter(list, getActivity());
		list_dealer_car.setAdapter(adapter);
		try {
			// Items are added one at a time, and a JSONException ends the loop silently while
			// keeping the rows parsed before it. For example, a bad third item keeps the first
			// two.
			JSONArray array=new JSONArray(this.getArguments().getString("goodsList"));
			for (int i = 0; i < array.length(); i++) {
				LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
				JSONObject object=array.getJSONObject(i);
				item.put("goods_name", object.getString("goods_name"));
				item.put("goods_image", object.getString("goods_image"));
				item.put("market_price", object.getString("market_price"));
				item.put("sale_price", object.getString("sale_price"));
				list.add(item);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
		}
		
		// Runs after parsing, so an empty array, malformed JSON or a missing key on the first item
		// all lead to the empty notice.
		if(list.size()==0){
			list_dealer_car.setVisibility(View.GONE);
			txt_notice.setVisibility(View.VISIBLE);
			txt_notice.setText("暂无展品");
		}
	}

	/**
	 * Message 1 follows a successful page of data; message 2 follows a reply whose code is not
	 * "200".
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					list_dealer_car.setVisibility(View.VISIBLE);
					list_dealer_car.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
					list_dealer_car.stopRefresh();
					list_dealer_car.stopLoadMore();
					break;
				case 2:
					list_dealer_car.stopRefresh();
					list_dealer_car.stopLoadMore();
					// Ends both pull animations first so the list does not stay in a loading state
					// behind the toast.
					Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
					break;

			}

		};
	};
	private void getListData(int pageNum) {
		String path=null;
		// For spid "7" and page 2 the query ends "&spid=7&page=2"; pages 1 and below use page=1,
		// with spid placed last.
		if(pageNum>1){
			path=  "http://expo-app.example/?m=app&c=app_mall&a=app_shop_model&"+"spid="+spid+"&page=" + pageNum;
		}else {
			path=  "http://expo-app.example/?m=app&c=app_mall&a=app_shop_model&"+"page=1" +"&spid="+spid;
		}
		new HttpUtils().send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					String result=info.result;
					if(result!=null){
						JSONObject jsonObject=new JSONObject(result);
						Log.e("1233",jsonObject.toString());
						// Only the exact string "200" counts as success; any other code sends
						// message 2, which the UI shows as no more data.
						if(jsonObject.getString("code").equals("200")){
							JSONArray array = jsonObject.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
								JSONObject object=array.getJSONObject(i);
								item.put("id",object.getString("id"));
								item.put("series_id",object.getString("series_id"));
								item.put("model_id", object.getString("model_id"));
								item.put("thumb",object.getString("thumb"));
								item.put("series",object.getString("series"));
								item.put("model", object.getString("model"));
								item.put("sale_price",object.getString("sale_price"));
								item.put("zhidaojia", object.getString("zhidaojia"));
								item.put("sale_dingjin",object.getString("sale_dingjin"));
								item.put("sale_active_title",object.getString("sale_active_title"));
								item.put("sale_sum",object.getString("sale_sum"));
								item.put("sale_num", object.getString("sale_num"));
								item.put("oil_sum",object.getString("oil_sum"));
								item.put("oil_num", object.getString("oil_num"));
								// These rows carry different keys from the goodsList rows parsed
								// in initView, yet both kinds go into the same list and adapter.
								list.add(item);
							}
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	
	}
	
}
