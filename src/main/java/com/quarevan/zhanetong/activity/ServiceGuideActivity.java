package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;

/**
 * 智能导航:显示 MainActivity 定位存下的经纬度(latitude, longitude),从这里打开地图应用导航
 */
public class ServiceGuideActivity extends Activity {

	private String latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceguide);
		findViewById(R.id.img_title_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		latitude = (String) SharedPreferencesUtils.get(this, "latitude", "");
		longitude = (String) SharedPreferencesUtils.get(this, "longitude", "");
		TextView txt_location = (TextView) findViewById(R.id.txt_location);
		Button btn_navigate = (Button) findViewById(R.id.btn_navigate);
		if (latitude.equals("") || longitude.equals("")) {
			txt_location.setText("暂未获取到您的位置，请稍后再试");
			btn_navigate.setVisibility(View.GONE);
			return;
		}
		txt_location.setText("您的位置：纬度 " + latitude + "，经度 " + longitude);
		btn_navigate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String point = latitude + "," + longitude;
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ServiceGuideActivity.this, "请先安装地图应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
