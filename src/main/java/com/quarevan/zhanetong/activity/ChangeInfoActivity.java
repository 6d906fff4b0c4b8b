package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.BtnClickUtils;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.utils.ValidateUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改一项资料:"key"(标签)与 "value" 传入,保存到服务器后以 "changeInfo" 返回新值
 */
public class ChangeInfoActivity extends Activity implements View.OnClickListener {
	// 标签与资料字段一一对应
	private static final String[] KEYS = { "真实姓名:", "用户昵称:", "用户邮箱:", "用户地址:", "手机绑定:",
			"公司名称:", "联系人员:", "联系方式:", "公司地址:" };
	private static final String[] FIELDS = { "realname", "nickname", "email", "address", "tel1",
			"chinese_name1", "name1", "tel2", "sp_address1" };

	private ImageView img_title_left;
	private TextView txt_title_left, txt_key;
	private EditText edit_value;
	private Button btn_save;
	private String key, value, field = "";
	private String username, u_type, userpwd;
	private String recode = "", message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeinfo);
		key = getIntent().getStringExtra("key");
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i].equals(key)) {
				field = FIELDS[i];
			}
		}
		try {
			JSONObject jsoLogin = new JSONObject((String) SharedPreferencesUtils.get(this, "loginState", ""));
			username = jsoLogin.getString("username");
			u_type = jsoLogin.getString("u_type");
		} catch (JSONException e) {
		}
		userpwd = (String) SharedPreferencesUtils.get(this, "password", "");

		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_key = (TextView) findViewById(R.id.txt_key);
		txt_key.setText(key);
		edit_value = (EditText) findViewById(R.id.edit_value);
		edit_value.setText(getIntent().getStringExtra("value"));
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
		case R.id.txt_title_left:
			finish();
			break;
		case R.id.btn_save:
			value = edit_value.getText().toString().trim();
			if (BtnClickUtils.isFastDoubleClick()) {
				Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT).show();
			} else if (value.equals("")) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (field.equals("tel1") && !ValidateUtils.isPhone(value)) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
			} else {
				ProgressBarUtils.create(this, "保存中……", true);
				new Thread(save).start();
			}
			break;
		}
	}

	private JSONObject post(String action, JSONObject json) throws Exception {
		HttpPost httpPost = new HttpPost("http://app-server.example/?m=app&c=app_my_data&a=" + action);
		httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
		return new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
	}

	// 先取时间戳,再以加盐的密码提交新值(与 MineActivity 修改头像相同)
	Runnable save = new Runnable() {
		@Override
		public void run() {
			try {
				JSONObject result = post("app_login_code",
						new JSONObject().put("CustomAccount1", username).put("UserType", u_type));
				recode = result.getString("code");
				message = result.getString("message");
				if (recode.equals("200")) {
					String timeStamp = result.getString("data");
					JSONObject oldMessage = new JSONObject().put("CustomAccountNickname", username)
							.put("CustomPwd1", MineActivity.md5(MineActivity.md5(userpwd) + timeStamp));
					JSONObject json = new JSONObject().put("newPersonMessage", new JSONObject().put(field, value))
							.put("oldPersonMessage", oldMessage);
					result = post(u_type.equals("1") ? "app_update_per_data1" : "app_update_per_data2", json);
					recode = result.getString("code");
					message = result.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
				recode = "";
				message = "保存失败,请稍后重试";
			}
			handler.sendEmptyMessage(0);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBarUtils.cancel();
			Toast.makeText(ChangeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
			if (recode.equals("200")) {
				Intent intent = new Intent();
				intent.putExtra("changeInfo", value);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
}
