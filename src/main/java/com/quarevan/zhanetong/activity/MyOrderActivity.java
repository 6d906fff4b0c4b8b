/*
 * Shows the logged-in user's orders. onCreate reads the saved login JSON to get the user id, then
 * init wires the list view and adapter and starts a background thread running getListData. That
 * thread POSTs the id as a JSON body, parses the data array into ordered maps and posts them to
 * the handler as message 1, or sends message 3 on any failure. The handler runs on the main
 * thread, appends the items to the adapter's list and shows either the list or an empty notice.
 * Both back controls finish the activity.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.MyOrderAdapter;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.view.LoadingFramelayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the adapter's backing list on the main thread only; the worker thread builds a separate
 * list and passes it over through a message.
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {
	private LoadingFramelayout mLoadingFramelayout;
	private ListView listView;
	private MyOrderAdapter adapter;
	private ImageView img_title_left;
	private TextView txt_title_left;
	private TextView txt_notice;
	private List<LinkedHashMap<String, Object>> list;
	private JSONObject jsoLogin;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_myorder);
		setContentView(mLoadingFramelayout);
		// 获取sharedPreference中登录信息
		try {
			// If the stored login value does not parse or has no id, the exception is swallowed,
			// uid stays null, and the request still runs.
			String loginString = (String) SharedPreferencesUtils.get(this, "loginState", "");
			jsoLogin = new JSONObject(loginString);
			uid = jsoLogin.getString("id");
		} catch (JSONException e) {
		}
		init();
	}

	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_myorder);
		list = new ArrayList<LinkedHashMap<String, Object>>();
		// The adapter gets this same list instance, so the handler's addAll followed by
		// notifyDataSetChanged is what refreshes the rows.
		adapter = new MyOrderAdapter(list, this, listView);

		listView.setAdapter(adapter);
		
		try {
			// The request runs off the main thread because it uses a blocking DefaultHttpClient
			// call.
			new Thread(getListData).start();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Although this is assigned after the thread starts, it is still set before any message is
		// handled, because the handler runs on this main thread only after init returns.
		txt_notice = (TextView) findViewById(R.id.txt_notice);
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 加载到的订单在主线程加入列表,列表的适配器也在这里读它
				list.addAll((List<LinkedHashMap<String, Object>>) msg.obj);
				mLoadingFramelayout.completeLoading();
				// An empty data array, or a 200 code with no items, shows the no-orders notice
				// instead of the list.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无订单");
				} else {
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// 没有更多的数据
				Toast.makeText(MyOrderActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 加载失败
				mLoadingFramelayout.loadingFailed();
				break;
			}
			;
		}
	};

	
	// 获取我的订单接口
	Runnable getListData = new Runnable() {

		public void run() {

			HttpPost post = new HttpPost("http://app-backend.example/?m=app&c=app_my_data&a=app_orders_data");
			JSONObject param = new JSONObject();
			try {
				// The request body is a JSON object with the user id under "id".
				param.put("id", uid);
				// 绑定到请求 Entry
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				post.setEntity(se);
				// 发送请求
				HttpResponse httpResponse = new DefaultHttpClient().execute(post);
				// 得到应答的字符串，这也是一个 JSON 格式保存的数据
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 请求和响应都成功了
					String result = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonRoot = new JSONObject(result);
					Log.e("1233", jsonRoot.toString());
					// 将请求成功的数据添加到信息列表中

					if (jsonRoot.getString("code").equals("200")) {
						jsonRoot.getString("message");
						JSONArray jsonArray = jsonRoot.getJSONArray("data");
						// Built in a new local list, so the shared list is touched only by the
						// handler on the main thread.
						List<LinkedHashMap<String, Object>> items = new ArrayList<LinkedHashMap<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							map.put("id", jsonObject.getString("id"));
							map.put("title", jsonObject.getString("title"));
							map.put("p_code", jsonObject.getString("p_code"));
							map.put("p_image", jsonObject.getString("p_image"));
							map.put("buy_time", jsonObject.getString("buy_time"));
							items.add(map);
						}
						// The item list travels as the message object; the handler casts it back
						// to the same type.
						handler.obtainMessage(1, items).sendToTarget();
					} else {
						// A non-200 code in the body shows the failure frame and also a toast,
						// which has to be posted to the UI thread.
						handler.sendEmptyMessage(3);
						// Toast 只能在主线程中显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MyOrderActivity.this, "登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}

				} else {
					System.out.println("Error Response: " + httpResponse.getStatusLine().toString());
					// 请求或者相应出错
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				// Any exception, including a JSON field missing from an item, ends up in the same
				// failure state as a bad HTTP status.
				e.printStackTrace();
				// 其他错误
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both title-bar controls close the screen.
		switch (v.getId()) {
		case R.id.img_title_left:
			finish();
			break;
		case R.id.txt_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
