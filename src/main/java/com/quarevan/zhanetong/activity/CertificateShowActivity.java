/*
 * Shows the signed-in user's certificate list, fetched from a server by uid, and lets the user
 * delete an entry or open a screen to add one. Each onResume runs init, which rebuilds an empty
 * list and adapter and starts a worker thread running getListData. That thread posts the parsed
 * rows to handler, which appends them on the main thread and switches between the list and a
 * notice. A delete goes through the adapter's changeList callback, which stores the gid in a field
 * and starts deleteListData; on a server code of "200" it posts message 3, which clears the list
 * and fetches it again.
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
import com.quarevan.zhanetong.adapter.CertificateAdapter;
import com.quarevan.zhanetong.view.LoadingFramelayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateShowActivity extends Activity implements
		android.view.View.OnClickListener {
	private ImageView img_title_left;
	private TextView txt_title_left, txt_add, txt_notice;
	private Intent intent;
	private ListView listView;
	private CertificateAdapter adapter;
	private List<LinkedHashMap<String, Object>> list;
	/**
	 * uid comes from the launching intent in onCreate. gid is written by the adapter callback on
	 * the main thread and read by the delete thread started right after it.
	 */
	private String uid, gid;
	private LoadingFramelayout mLoadingFramelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is wrapped in LoadingFramelayout, whose completeLoading and loadingFailed are
		// called from the handler once a fetch ends.
		mLoadingFramelayout = new LoadingFramelayout(this,
				R.layout.activity_certificateshow);
		setContentView(mLoadingFramelayout);
		intent = this.getIntent();
		uid = intent.getStringExtra("uid");
	}

	/**
	 * Runs from onResume, not onCreate, so returning from AddCertificateActivity finds the views
	 * again, replaces list and adapter with fresh ones and reloads, instead of appending to the
	 * old rows.
	 */
	private void init() {

		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_add = (TextView) findViewById(R.id.txt_add);
		txt_add.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list_certificate);
		list = new ArrayList<LinkedHashMap<String, Object>>();
		// The adapter holds this same list object, so handler changes to it followed by
		// notifyDataSetChanged appear in the ListView.
		adapter = new CertificateAdapter(list, this, listView, uid);
		adapter.setListListener(new CertificateAdapter.ListListener() {

			@Override
			public void changeList(String gid) {
				CertificateShowActivity.this.gid = gid;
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
		// Looked up after the fetch thread starts, but still in time: handler messages are
		// processed on the main thread only after init returns.
		txt_notice = (TextView) findViewById(R.id.txt_notice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_add:
			intent = new Intent(this, AddCertificateActivity.class);
			intent.putExtra("gid", "");
			intent.putExtra("uid", uid);
			startActivity(intent);
			break;
		case R.id.txt_title_left:
		case R.id.img_title_left:
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The loaded rows join the list here, on the main thread, where its adapter reads it
				list.addAll((List<LinkedHashMap<String, Object>>) msg.obj);
				mLoadingFramelayout.completeLoading();
				// An empty data array from the server ends here: the list is hidden and the notice
				// text takes its place.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无展证");
				} else {
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(CertificateShowActivity.this, "已无更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 删除展证后重新加载列表
				list.clear();
				adapter.notifyDataSetChanged();
				try {
					new Thread(getListData).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Message 4 comes from getListData on a non-"200" code, a non-OK HTTP status or any
			// exception.
			case 4:
				mLoadingFramelayout.loadingFailed();
				break;
			}
		}
	};

	// 获取展证列表
	Runnable getListData = new Runnable() {
		// Runs on a worker thread. It posts {"uid": uid} as a UTF-8 JSON body, and when the reply
		// has code "200" it copies each entry of its data array into a LinkedHashMap keyed id,
		// name, image, tel, job and audit_status, in that order, then hands the whole batch to
		// handler as message 1. A missing key in any one entry throws JSONException, which ends in
		// message 4 with no rows added.
		@Override
		public void run() {
			String url = "http://app.expo-portal.example/?m=app&c=app_my_data&a=app_certificate_list";
			HttpPost httppost = new HttpPost(url);

			JSONObject postjson = new JSONObject();
			try {
				postjson.put("uid", uid);

				StringEntity entity = new StringEntity(postjson.toString(),
						"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());

					JSONObject jsonResult = new JSONObject(result);
					Log.e("1233", jsonResult.toString());
					String code = jsonResult.getString("code");
					final String message = jsonResult.getString("message");
					if (code.equals("200")) {

						JSONArray jsonArray = jsonResult
								.getJSONArray("data");
						List<LinkedHashMap<String, Object>> items = new ArrayList<LinkedHashMap<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							map.put("id", jsonObject.getString("id"));
							map.put("name", jsonObject.getString("name"));
							map.put("image", jsonObject.getString("image"));
							map.put("tel", jsonObject.getString("tel"));
							map.put("job", jsonObject.getString("job"));
							map.put("audit_status",
									jsonObject.getString("audit_status"));

							items.add(map);
						}
						handler.obtainMessage(1, items).sendToTarget();
					} else {
						handler.sendEmptyMessage(4);
					}
					// The server's message is toasted both on success and on a non-"200" code,
					// after the handler message has been sent; Toast needs the main thread, hence
					// runOnUiThread.
					runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(CertificateShowActivity.this, message,
							Toast.LENGTH_SHORT).show();
					}});
				} else {
					System.out.println("Error Response: "
							+ response.getStatusLine().toString());
					handler.sendEmptyMessage(4);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}

		}
	};
	// 删除展证
	Runnable deleteListData = new Runnable() {
		// Worker-thread delete: posts uid and the gid stored by changeList. On code "200" it
		// toasts the server message and sends message 3 to reload; on any other code it only
		// toasts. A non-OK status or an exception is only printed and leaves the list on screen as
		// it was.
		@Override
		public void run() {
			String url = "http://app.expo-portal.example/?m=app&c=app_my_data&a=app_certificate_del";
			HttpPost httppost = new HttpPost(url);

			JSONObject postjson = new JSONObject();
			try {
				postjson.put("uid", uid);
				postjson.put("gid", gid);
				StringEntity entity = new StringEntity(postjson.toString(),
						"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());

					JSONObject jsonResult = new JSONObject(result);
					Log.e("1233", jsonResult.toString());
					String code = jsonResult.getString("code");
					final String message = jsonResult.getString("message");

					// Toast 只能在主线程中显示
					if (code.equals("200")) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CertificateShowActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						});
						handler.sendEmptyMessage(3);

					} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CertificateShowActivity.this,
									message, Toast.LENGTH_SHORT).show();
						}
					});
					}
				} else {
					System.out.println("Error Response: "
							+ response.getStatusLine().toString());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
