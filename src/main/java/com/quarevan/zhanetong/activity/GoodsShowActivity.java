/*
 * Shows the goods list for the uid passed in the intent, loaded from the server, and lets the user
 * add an item or delete one through the adapter. Views, list and adapter are rebuilt and the list
 * refetched on every onResume, so returning from the add screen shows fresh data. Worker runnables
 * fetch or delete over HTTP and report back through handler with numbered messages: 1 delivers
 * rows, 3 asks for a reload after a deletion, 4 marks loading as failed. The list itself is
 * changed only on the main thread, inside handler.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.quarevan.zhanetong.adapter.GoodsAdapter;
import com.quarevan.zhanetong.view.LoadingFramelayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsShowActivity extends Activity implements View.OnClickListener {

	private ImageView img_title_left;
	private TextView txt_title_left, txt_add, txt_notice;
	/**
	 * Wraps the content layout and switches between the loading, content and failure states
	 * through completeLoading and loadingFailed.
	 */
	private LoadingFramelayout mLoadingFramelayout;
	private ListView listView;
	/**
	 * Each row is a map with keys id, gd_name, gd_image, price1, price2 and audit_status, all read
	 * as strings from the server.
	 */
	private List<LinkedHashMap<String, Object>> list;
	private GoodsAdapter adapter;
	private Intent intent;
	/**
	 * uid comes from the launching intent; gid holds the goods id picked for deletion and is read
	 * by deleteListData.
	 */
	private String uid, gid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this,
				R.layout.activity_goodsshow);
		setContentView(mLoadingFramelayout);
		intent = getIntent();
		uid = intent.getStringExtra("uid");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
		case R.id.txt_title_left:
			finish();
			break;
		case R.id.txt_add:
			intent = new Intent(this, AddGoodsActivity.class);
			// An empty gid is passed when adding a new item.
			intent.putExtra("gid", "");
			intent.putExtra("uid", uid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Called from onResume rather than onCreate, so each return to this screen looks up the views
	 * again, replaces the list and adapter with empty ones and starts a fresh fetch.
	 */
	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_add = (TextView) findViewById(R.id.txt_add);
		txt_add.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_goods);
		list = new ArrayList<LinkedHashMap<String, Object>>();
		adapter = new GoodsAdapter(list, this, listView, uid);
		adapter.setListListener(new GoodsAdapter.ListListener() {

			@Override
			public void changeList(String goodsId) {
				// Stored in the shared field before the thread starts, because deleteListData
				// reads it from there.
				gid = goodsId;
				try {
					new Thread(deleteListData).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setAdapter(adapter);
		try {
			new Thread(getListData).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		txt_notice = (TextView) findViewById(R.id.txt_notice);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loaded rows join the list here, on the main thread, where its adapter reads it
				list.addAll((List<LinkedHashMap<String, Object>>) msg.obj);
				mLoadingFramelayout.completeLoading();
				// An empty result hides the ListView and shows a notice in its place.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无展品");
				} else {
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(GoodsShowActivity.this, "已无更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Reload the list after a deletion
				Log.e("1233", list.toString());
				// Clearing before the refetch stops case 1's addAll from appending the new rows
				// after the old ones.
				list.clear();
				adapter.notifyDataSetChanged();
				try {
					new Thread(getListData).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				mLoadingFramelayout.loadingFailed();
				break;
			}
		}
	};

	/**
	 * Runs on a worker thread and posts uid. On HTTP 200 with code "200" it turns the data array
	 * into row maps and sends them as message 1. Any other code, HTTP status or exception sends 4.
	 * The server message is shown as a toast whenever the reply parses, success or not.
	 */
	Runnable getListData = new Runnable() {

		@Override
		public void run() {

			HttpPost httpRequest = new HttpPost(
					"http://api.show-service.example/?m=app&c=app_my_data&a=app_goods_list");
			JSONObject params = new JSONObject();
			try {
				params.put("uid", uid);
				StringEntity entity = new StringEntity(params.toString(),
						HTTP.UTF_8);
				httpRequest.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse;
				httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject json = new JSONObject(strResult);
					Log.e("1233", json.toString());
					String code = json.getString("code");
					String msg = json.getString("message");
					if (code.equals("200")) {
						JSONArray infoArray = json.getJSONArray("data");
						// Built as a separate list and handed over in the message, so this thread
						// never touches the adapter's list.
						List<LinkedHashMap<String, Object>> items = new ArrayList<LinkedHashMap<String, Object>>();
						for (int i = 0; i < infoArray.length(); i++) {
							LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
							JSONObject obj = infoArray.getJSONObject(i);
							map.put("id", obj.getString("id"));
							map.put("gd_name", obj.getString("gd_name"));
							map.put("gd_image", obj.getString("gd_image"));
							map.put("price1", obj.getString("price1"));
							map.put("price2", obj.getString("price2"));
							map.put("audit_status",
									obj.getString("audit_status"));
							items.add(map);
						}
						handler.obtainMessage(1, items).sendToTarget();
					} else {
						handler.sendEmptyMessage(4);
					}
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(GoodsShowActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					}});
				} else {
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
		}
	};

	/**
	 * Posts uid and gid. On HTTP 200 it asks for a reload with message 3 and shows the server
	 * message as a toast, whatever code came back. Other statuses and exceptions are only logged,
	 * leaving the list as it was.
	 */
	Runnable deleteListData = new Runnable() {

		@Override
		public void run() {
			HttpPost httpRequest = new HttpPost(
					"http://api.show-service.example/?m=app&c=app_my_data&a=app_goods_del");
			JSONObject params = new JSONObject();
			try {
				params.put("uid", uid);
				params.put("gid", gid);
				StringEntity entity = new StringEntity(params.toString(),
						HTTP.UTF_8);
				httpRequest.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse;
				httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject json = new JSONObject(strResult);
					Log.e("12333", json.toString());
					json.getString("code");
					String msg = json.getString("message");
					handler.sendEmptyMessage(3);
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(GoodsShowActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					}});
				} else {
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
