package com.quarevan.zhanetong.activity.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;

/**
 * 详情页:新闻、轮播图、视频与搜索结果打开的网页(extras: url, id, title, img_url, sharetitle)
 */
public class WebViewActivity extends Activity {
	private WebView webview;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));
		((ImageView) findViewById(R.id.img_title_left)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
