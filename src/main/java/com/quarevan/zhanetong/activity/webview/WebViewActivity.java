package com.quarevan.zhanetong.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.CommentActivity;

/**
 * 详情页:新闻、轮播图、视频与搜索结果打开的网页(extras: url, id, title, img_url, sharetitle)。
 * 新闻(id 非空且不是 "video")可打开评论页,评论成功后刷新网页
 */
public class WebViewActivity extends Activity {
	private static final int REQUEST_COMMENT = 1;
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
		final String id = getIntent().getStringExtra("id");
		if (id != null && !id.equals("") && !id.equals("video")) {
			TextView txt_comment = (TextView) findViewById(R.id.txt_comment);
			txt_comment.setVisibility(View.VISIBLE);
			txt_comment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(WebViewActivity.this, CommentActivity.class);
					intent.putExtra("newsid", id);
					startActivityForResult(intent, REQUEST_COMMENT);
				}
			});
		}
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			webview.reload();
		}
	}
}
