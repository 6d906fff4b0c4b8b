/*
 * Signs a user in with a two-step handshake and caches the account in shared preferences. A login
 * tap runs Check and then starts getTimeStamp on a worker thread. It posts the account and a user
 * type, and on code "200" stores the returned timestamp and starts Login on another thread. Login
 * sends md5(md5(password) + timestamp) and posts MSG_SUCCESS or MSG_FAILURE to mHandler. mHandler
 * runs on the main thread, shows the shared message field as a toast and, on success, writes the
 * account details before closing the screen. The personal and dealer tabs set the button label,
 * which decides the user type sent.
 */
package com.quarevan.zhanetong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.BtnClickUtils;
import com.quarevan.zhanetong.utils.NetWorkUtils;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.utils.ValidateUtils;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText edit_username, edit_password;
	private TextView txt_findpwd, txt_error, txt_login_reg, txt_personLogin, txt_dealerLogin;
	private ImageView img_username, img_username_del, img_pwd_del, img_right_exit;
	private Button btn_login;
	private Intent intent;

	/**
	 * Last result code from Login; "200" means the login succeeded.
	 */
	private String recode = "";
	/**
	 * Text for the toast, shared across threads. Each worker sets it before posting, and mHandler
	 * reads this field rather than msg.obj.
	 */
	private String message = "";
	private String phone = "";
	private String phones = "";
	private String token = "";
	/**
	 * Salt returned by getTimeStamp. Login mixes it into the password hash, so Login must only run
	 * after this is set.
	 */
	private String timeStamp = "";
	/**
	 * The "data" object of a successful login reply. mHandler and getToken read fields from it, so
	 * it must be set before MSG_SUCCESS is posted.
	 */
	private JSONObject data;
	protected static final int MSG_SUCCESS = 0;// 获取目标成功的消息
	protected static final int MSG_FAILURE = 1;// 获取目标失败的消息
	/**
	 * Built on the main thread, so toasts and view reads in handleMessage happen there even though
	 * the workers post the messages.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				ProgressBarUtils.cancel();
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
				try {
					// Each key is removed and then put again. loginState keeps the whole reply
					// data object as a string.
					SharedPreferencesUtils.remove(LoginActivity.this, "loginState");
					SharedPreferencesUtils.put(LoginActivity.this, "loginState", data.toString().trim());
					// If the typed account looks like a phone number, it is stored as "phone" and
					// "username" comes from the reply. Otherwise the typed text is stored as
					// "username" and "phone" comes from the reply's "tel1".
					if (ValidateUtils.isPhone(edit_username.getText().toString().trim())) {
						SharedPreferencesUtils.remove(LoginActivity.this, "phone");
						SharedPreferencesUtils.put(LoginActivity.this, "phone", edit_username.getText().toString().trim());
						SharedPreferencesUtils.remove(LoginActivity.this, "username");
						try {
							SharedPreferencesUtils.put(LoginActivity.this, "username", data.get("username").toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						SharedPreferencesUtils.remove(LoginActivity.this, "username");
						SharedPreferencesUtils.put(LoginActivity.this, "username", edit_username.getText().toString().trim());
						SharedPreferencesUtils.remove(LoginActivity.this, "phone");
						try {
							SharedPreferencesUtils.put(LoginActivity.this, "phone", data.get("tel1").toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The stored password is the trimmed field text, while Login hashes the
					// untrimmed text.
					SharedPreferencesUtils.remove(LoginActivity.this, "password");
					SharedPreferencesUtils.put(LoginActivity.this, "password", edit_password.getText().toString().trim());
					try {
						// u_type "1" stores "nickname". Any other value stores "companyname" from
						// "chinese_name1". A missing field is only printed, so the earlier keys
						// stay written.
						if (data.getString("u_type").equals("1")) {
							SharedPreferencesUtils.remove(LoginActivity.this, "nickname");
							SharedPreferencesUtils.put(LoginActivity.this, "nickname", data.getString("nickname"));
						} else {
							SharedPreferencesUtils.remove(LoginActivity.this, "companyname");
							SharedPreferencesUtils.put(LoginActivity.this, "companyname", data.getString("chinese_name1"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// The screen closes 2000 ms after the success toast. This Handler belongs to the
				// main thread, so finish runs there.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						LoginActivity.this.finish();
					}
				}, 2000);
				break;
			case MSG_FAILURE:
				ProgressBarUtils.cancel();
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * First step of the handshake, run on a worker thread from the login tap. Every failure path
	 * (non-200 HTTP status, a code other than "200", or any exception) sets message and posts
	 * MSG_FAILURE, which cancels the progress dialog.
	 */
	Runnable getTimeStamp = new Runnable() {
		public void run() {
			HttpPost httpRequest = new HttpPost("http://server.example/?m=app&c=app_my_data&a=app_login_code");
			JSONObject info = new JSONObject();
			try {
				info.put("CustomAccount1", edit_username.getText().toString());
				// The user type follows the button label that the tabs set. The personal-login
				// label gives "1", and anything else gives "2".
				if (btn_login.getText().equals("个人登录")) {
					info.put("UserType", "1");
				} else {
					info.put("UserType", "2");
				}
				httpRequest.setEntity(new StringEntity(info.toString(), "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(strResult);
					// 判断是否获取时间戳成功
					if (jsonObject.getString("code").equals("200")) {
						timeStamp = jsonObject.getString("data");
						try {
							// Login starts only after timeStamp is assigned, so the salted hash
							// never uses an empty timestamp from this path.
							new Thread(Login).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 后台线程不能直接弹出 Toast,交给主线程处理
						message = "登录出错,请稍后重试";
						mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
					}
				} else {
					System.out.println("Error Response: " + httpResponse.getStatusLine().toString());
					message = "登录出错,请稍后重试";
					mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "登录出错,请稍后重试";
				mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
			}
		}
	};
	/**
	 * Second step of the handshake. Any reply whose code is not "200" posts MSG_FAILURE with the
	 * server's message. A reply that is not JSON, or lacks "code" or "message", throws and falls
	 * through to the generic error text.
	 */
	Runnable Login = new Runnable() {
		public void run() {
			HttpPost httpRequest = new HttpPost("http://server.example/?m=app&c=app_my_data&a=app_login");
			JSONObject info = new JSONObject();
			try {
				info.put("CustomAccount1", edit_username.getText().toString());
				info.put("from", "3");
				// Example: for password p and timestamp t, the field is md5(md5("p") + "t"), where
				// both hashes are 32 lowercase hex characters. An empty password hashes to ""
				// inside md5, so only t is hashed.
				info.put("CustomPwd1", md5(md5(edit_password.getText().toString()) + timeStamp));
				if (btn_login.getText().equals("个人登录")) {
					info.put("UserType", "1");
				} else {
					info.put("UserType", "2");
				}
				httpRequest.setEntity(new StringEntity(info.toString(), "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				System.out.println("登陆成功");
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = new JSONObject(strResult);
				recode = jsonObject.getString("code");
				message = jsonObject.getString("message");
				Log.e("1233", jsonObject.toString());
				// 判断是否登录成功
				if (recode.equals("200")) {
					// data must be assigned before posting, because mHandler reads it as soon as
					// MSG_SUCCESS arrives.
					data = jsonObject.getJSONObject("data");
					mHandler.obtainMessage(MSG_SUCCESS, message).sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "登录出错,请稍后重试";
				mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
			}
		}
	};
	/**
	 * Posts the reply's "tel1" to fetch a token into the token field. It always ends by posting
	 * MSG_SUCCESS with the current message, even if the request failed, so mHandler would run its
	 * success path either way.
	 */
	Runnable getToken = new Runnable() {
		public void run() {
			HttpPost httpRequest = new HttpPost("http://server.example/?m=zhibo&c=zhibo&a=get_token");
			JSONObject info = new JSONObject();
			try {
				info.put("CustomAccount1", data.get("tel1").toString());
				httpRequest.setEntity(new StringEntity(info.toString(), "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(strResult);
					token = jsonObject.getString("data");
				} else {
					System.out.println("Error Response: " + httpResponse.getStatusLine().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.obtainMessage(MSG_SUCCESS, message).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * Binds the views and registers this activity as the click listener. Each field gets a watcher
	 * that shows its clear icon only while the field has text.
	 */
	private void initView() {
		edit_username = (EditText) this.findViewById(R.id.edit_username);
		img_username = (ImageView) this.findViewById(R.id.img_username);
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		img_username_del = (ImageView) this.findViewById(R.id.img_username_del);
		img_username_del.setOnClickListener(this);
		img_pwd_del = (ImageView) this.findViewById(R.id.img_pwd_del);
		img_right_exit = (ImageView) this.findViewById(R.id.img_right_exit);
		img_pwd_del.setOnClickListener(this);
		img_right_exit.setOnClickListener(this);
		txt_personLogin = (TextView) this.findViewById(R.id.txt_personLogin);
		txt_dealerLogin = (TextView) this.findViewById(R.id.txt_dealerLogin);
		txt_personLogin.setOnClickListener(this);
		txt_dealerLogin.setOnClickListener(this);
		edit_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For an empty field the length check is true, so the clear icon is hidden. Any
				// typed character makes the icon visible again.
				if (s == null || "".equals(s) || s.length() < 1) {
					img_username_del.setVisibility(View.GONE);
				} else {
					img_username_del.setVisibility(View.VISIBLE);
				}
			}
		});
		edit_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || "".equals(s) || s.length() < 1) {
					img_pwd_del.setVisibility(View.GONE);
				} else {
					img_pwd_del.setVisibility(View.VISIBLE);
				}
			}
		});
		txt_error = (TextView) this.findViewById(R.id.txt_error);
		txt_findpwd = (TextView) this.findViewById(R.id.txt_findpwd);
		txt_findpwd.setOnClickListener(this);
		btn_login = (Button) this.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		txt_login_reg = (TextView) this.findViewById(R.id.txt_login_reg);
		txt_login_reg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The typed account is passed on only when it looks like a phone number. This screen then
		// closes.
		case R.id.txt_findpwd:
			intent = new Intent(this, FindPwdActivity.class);
			if (ValidateUtils.isPhone(edit_username.getText().toString().trim())) {
				phone = edit_username.getText().toString().trim();
				intent.putExtra("phone", phone);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.img_username_del:
			edit_username.setText(null);
			break;
		case R.id.img_pwd_del:
			edit_password.setText(null);
			break;
		case R.id.img_right_exit:
			finish();
			return;
		case R.id.txt_personLogin:
			txt_personLogin.setTextColor(getResources().getColor(R.color.theme_color));
			txt_dealerLogin.setTextColor(getResources().getColor(R.color.gray_txt));
			img_username.setImageResource(R.drawable.phone);
			edit_username.setHint("用户名/手机号码");
			btn_login.setText("个人登录");
			break;
		case R.id.txt_dealerLogin:
			txt_personLogin.setTextColor(getResources().getColor(R.color.gray_txt));
			txt_dealerLogin.setTextColor(getResources().getColor(R.color.theme_color));
			img_username.setImageResource(R.drawable.dealer);
			edit_username.setHint("商户名/手机号码");
			btn_login.setText("展商登录");
			break;
		case R.id.txt_login_reg:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		// The error line is cleared before validation, so a stale message never shows next to a
		// new attempt.
		case R.id.btn_login:// 执行登录
			txt_error.setVisibility(View.INVISIBLE);
			txt_error.setText(null);
			// A rapid second tap only shows a toast. Otherwise Check runs, then the network check,
			// and only then is the progress dialog shown and getTimeStamp started on a new thread.
			if (!BtnClickUtils.isFastDoubleClick()) {
				if (Check()) {
					if (NetWorkUtils.isNetworkAvailable(this)) {
						ProgressBarUtils.create(this, " 登录中……", true);
						try {
							new Thread(getTimeStamp).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "请勿重复点击", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * validate
	 */
	private boolean Check() {
		// Both values are trimmed first, so only the trimmed text is checked. The username is
		// checked before the password, so at most one error shows at a time.
		String username = edit_username.getText().toString().trim();
		String password = edit_password.getText().toString().trim();
		// 1、手机号码为空的情况
		if (ValidateUtils.isEmpty(username)) {
			txt_error.setVisibility(View.VISIBLE);
			txt_error.setText("手机号不可为空");
			return false;
		} else if (ValidateUtils.isEmpty(password)) {
			txt_error.setVisibility(View.VISIBLE);
			txt_error.setText("密码不可为空");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * MD5 摘要(小写十六进制)
	 */
	public static String md5(String string) {
		// Null or empty input returns "" without hashing.
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on it for
			// non-ASCII text.
			byte[] bytes = md5.digest(string.getBytes());
			String result = "";
			for (byte b : bytes) {
				// Masking makes each byte unsigned: byte -1 becomes 255, giving "ff". Byte 10
				// gives "a", which is padded to "0a", so the 16 digest bytes always give 32 hex
				// characters.
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				result += temp;
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
