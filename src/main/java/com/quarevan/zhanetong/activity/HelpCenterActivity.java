/*
 * Shows a help-center page inside a loading frame: onCreate wraps the layout in
 * LoadingFramelayout, and init binds the views and calls getHelpData. A successful GET response
 * has its "data" string stored in jsonData, and a what=0 message then makes the handler end the
 * loading state and render that string as HTML. On failure the frame shows its failed state, and a
 * reload tap starts the request again.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class HelpCenterActivity extends Activity implements View.OnClickListener {
	private ImageView img_title_left;
	private TextView txt_title_left, txt_content;
	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * Created on the main thread, so handleMessage runs there. It reads the jsonData field, so
	 * onSuccess must assign jsonData before sending the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mLoadingFramelayout.completeLoading();
				txt_content.setText(Html.fromHtml(jsonData));
			}
		}
	};
	private String jsonData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_helpcenter);
		this.setContentView(mLoadingFramelayout);
		init();
	}

	private void init() {
		img_title_left = (ImageView) this.findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) this.findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_content = (TextView) this.findViewById(R.id.txt_content);
		getHelpData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
		case R.id.txt_title_left:
			this.finish();
			break;
		}
	}

	private void getHelpData() {
		// 获取帮助中心静态页数据
		HttpUtils utils = new HttpUtils();
		// Connection and socket timeouts are 2000 each, and a failing request is retried up to 10
		// times.
		utils.configTimeout(2000);
		utils.configCurrentHttpCacheExpiry(10);
		utils.configSoTimeout(2000);
		utils.configRequestRetryCount(10);
		utils.send(HttpRequest.HttpMethod.GET, "http://server.example/?m=app&c=app_my_data&a=app_help_center",
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoadingFramelayout.loadingFailed();
				// Each failure installs a new listener. A reload shows the loading state again and
				// calls getHelpData, so repeated failures alternate between the failed and loading
				// states.
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						getHelpData();
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String jsonStr = responseInfo.result;
					// A null body sends no message, and neither does JSON without a "data" string
					// (it throws and is only printed), so in both cases the frame stays in its
					// loading state.
					if (jsonStr != null) {
						JSONObject jsonObject = new JSONObject(jsonStr);
						jsonData = jsonObject.getString("data");
						handler.sendEmptyMessage(0);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});
	}
}
