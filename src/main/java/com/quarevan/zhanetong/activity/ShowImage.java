package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarevan.zhanetong.R;

/**
 * 查看大图:显示 "iconurl" 所指的图片(我的页的头像),点击关闭
 */
public class ShowImage extends Activity implements View.OnClickListener {
	private ImageView img_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimage);
		img_show = (ImageView) findViewById(R.id.img_show);
		img_show.setOnClickListener(this);
		Glide.with(this).load(getIntent().getStringExtra("iconurl")).into(img_show);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
