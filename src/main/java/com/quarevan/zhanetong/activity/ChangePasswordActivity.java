/*
 * Resets a password by phone number through three requests that run on worker threads. Tapping the
 * code button creates a random code locally, starts a 120-second countdown on that button and
 * sends the phone number with the code to an SMS endpoint; check then requires the typed phone and
 * code to match what was sent. Submit fetches a timestamp from the server and, only on code "200",
 * starts resetPwd, which sends the new password hashed with that timestamp. Both paths report
 * through mHandler, which closes the progress dialog and, on success, stores the new plain
 * password in SharedPreferences before finishing.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.quarevan.zhanetong.utils.ToastCustom;
import com.quarevan.zhanetong.utils.ValidateUtils;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private ImageView img_title_left;
	private TextView txt_title_left;
	private Button btn_getcode, btn_submit;
	private EditText edit_phone, edit_password, edit_repwd, edit_code;
	private TextView txt_error;
	private CountDownTimer timer;

	/**
	 * Read from the stored loginState JSON in onCreate. "1" labels the submit button 个人找回, and the
	 * later requests read that label to choose UserType 1 or 2.
	 */
	private String u_type = null;// 登陆方式

	/**
	 * getCode and phoneNum are set together by sendCheckCode and compared against the user's input
	 * in check.
	 */
	private String getCode = null;
	private Intent intent;

	private JSONObject jsoLogin;
	private String message = "";
	private String phone = "";
	private String phoneNum = "";
	/**
	 * Holds the code returned by resetPwd; only "200" counts as success.
	 */
	private String recode = null;
	// 要发送的消息
	protected static final int MSG_SUCCESS = 0;
	protected static final int MSG_FAILURE = 1;
	private final int SHOWTIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		// 读取登录用户类型
		try {
			// If loginState is missing or is not valid JSON, the JSONException is swallowed and
			// u_type stays null, so the button falls back to 展商找回.
			String loginState = (String) SharedPreferencesUtils.get(this,
					"loginState", "");
			jsoLogin = new JSONObject(loginState);

			u_type = jsoLogin.getString("u_type");
		} catch (JSONException e) {
		}
		init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is created in init, which onCreate calls, so it is set here; cancel stops pending
		// ticks from touching btn_getcode after destroy.
		timer.cancel();
	}

	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);

		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_password = (EditText) findViewById(R.id.edit_pwd);
		edit_repwd = (EditText) findViewById(R.id.edit_repwd);
		edit_code = (EditText) findViewById(R.id.edit_code);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);

		txt_error = (TextView) findViewById(R.id.txt_error);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		if ("1".equals(u_type)) {
			btn_submit.setText("个人找回");
		} else {
			btn_submit.setText("展商找回");
		}

		// Counts down 120000 ms in 1000 ms steps, showing whole seconds left: for example, 45000
		// ms remaining shows 45秒. onFinish then restores 重新获取.
		timer = new MyCountDownTimer(120000, 1000);
	}

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_getcode.setText((millisUntilFinished / 1000) + "秒");
			btn_getcode.setClickable(false);
		}

		@Override
		public void onFinish() {
			btn_getcode.setClickable(true);
			btn_getcode.setText("重新获取");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			String btntext = btn_getcode.getText().toString();

			// Only the two idle labels pass this test. While counting, the text reads something
			// like 57秒 and the button is not clickable, so repeated taps send nothing.
			if (("重新获取").equals(btntext) || ("获取验证码").equals(btntext)) {
				if (!TextUtils.isEmpty(edit_phone.getText().toString())
						&& ValidateUtils
								.isPhone(edit_phone.getText().toString())) {
					if (NetWorkUtils.isNetworkAvailable(this)) {
						// The countdown starts before the SMS request, and the result of that
						// request does not stop it.
						timer.start();
						sendCheckCode(edit_phone.getText().toString());
					} else {
						Toast.makeText(this, "当前网络不可用,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.btn_submit:
			txt_error.setVisibility(View.INVISIBLE);
			txt_error.setText(null);
			// 按钮防抖
			if (BtnClickUtils.isFastDoubleClick()) {
				ToastCustom.showToast(this, "请勿重复点击", SHOWTIME);
			} else {
				if (check()) {
					if (NetWorkUtils.isNetworkAvailable(this)) {
						// This progress dialog is closed by mHandler on MSG_SUCCESS or
						// MSG_FAILURE, which getTimeStamp or resetPwd send when a request ends.
						ProgressBarUtils.create(this, "请求加载中……", true);
						try {
							new Thread(getTimeStamp).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, "当前网络不可用,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		case R.id.txt_title_left:
		case R.id.img_title_left:
			finish();
			break;
		}
	}

	/**
	 * Checks in a fixed order and shows only the first failure in txt_error. The order is: phone
	 * present, phone format, phone equal to the number the code was sent to, password present,
	 * length 6 to 15 after trim, repeat equal, code present, code equal to getCode. For example, a
	 * 5-character password stops at the length step even if the code is also wrong.
	 */
	private boolean check() {
		txt_error.setText(null);
		txt_error.setVisibility(View.INVISIBLE);
		String phone = edit_phone.getText().toString().trim();
		String password = edit_password.getText().toString().trim();
		String repwd = edit_repwd.getText().toString().trim();
		String code = edit_code.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			txt_error.setText("手机号不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		} else {
			if (!ValidateUtils.isPhone(phone)) {
				txt_error.setText("手机号格式不正确");
				txt_error.setVisibility(View.VISIBLE);
				return false;
			} else {// 判断信息是否输入正确
				// phoneNum starts as "" and is set only together with getCode, so a valid phone
				// that passes this step means getCode is non-null for the comparison further down.
				if (!phoneNum.equals(edit_phone.getText().toString().trim())) {
					txt_error.setText("输入手机号与获取验证码不匹配");
					txt_error.setVisibility(View.VISIBLE);
					return false;
				} else {
					if (TextUtils.isEmpty(password)) {
						txt_error.setText("密码不能为空");
						txt_error.setVisibility(View.VISIBLE);
						return false;
					} else {
						if (password.length() < 6 || password.length() > 15) {
							txt_error.setText("密码长度必须在6-15位之间");
							txt_error.setVisibility(View.VISIBLE);
							return false;
						} else {
							if (!repwd.equals(password)) {
								txt_error.setText("两次输入密码不一致");
								txt_error.setVisibility(View.VISIBLE);
								return false;
							} else {
								if (TextUtils.isEmpty(code)) {
									txt_error.setText("验证码不能为空");
									txt_error.setVisibility(View.VISIBLE);
									return false;
								} else {
									if (!getCode.equals(code)) {
										txt_error.setText("验证码错误");
										txt_error.setVisibility(View.VISIBLE);
										return false;
									} else {
										return true;
									}
								}
							}
						}
					}

				}
			}
		}
	}

	private void sendCheckCode(String phone) {
		// 产生随机验证码
		SecureRandom random = new SecureRandom();
		// nextInt(999999) gives 0 to 999998, and String.valueOf adds no leading zeros, so a draw
		// of 4217 becomes the 4-digit code "4217".
		int randomNum = random.nextInt(999999);
		getCode = String.valueOf(randomNum);
		phoneNum = phone;
		try {
			new Thread(getChkcode).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取时间戳

	Runnable getTimeStamp = new Runnable() {
		// Sends the phone as CustomAccount1 together with UserType. On code "200" it saves the
		// reply's data field to timeStamp before starting resetPwd, so that write happens before
		// resetPwd's thread reads it. Any other code, HTTP status or exception posts MSG_FAILURE
		// with the fixed 登录出错 text.
		@Override
		public void run() {
			String url = "http://app.expo-portal.example/?m=app&c=app_my_data&a=app_login_code";
			HttpPost httppost = new HttpPost(url);
			JSONObject postjson = new JSONObject();
			try {
				postjson.put("CustomAccount1", edit_phone.getText().toString());
				// 区分用户类型
				if (btn_submit.getText().equals("个人找回")) {
					postjson.put("UserType", "1");
				} else {
					postjson.put("UserType", "2");
				}

				StringEntity entity = new StringEntity(postjson.toString(),
						"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					// 成功data返回时间戳
					JSONObject jsoLoginreturn = new JSONObject(result);
					String code = jsoLoginreturn.getString("code");
					Log.e("1233", jsoLoginreturn.toString());
					// 判断是否成功执行
					if (code.equals("200")) {
						timeStamp = jsoLoginreturn.getString("data");
						try {
							new Thread(resetPwd).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						message = "登录出错,请稍后重试";
						mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
					}

				} else {
					System.out.println("Error Response: "
							+ response.getStatusLine().toString());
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

	// 重置密码
	private String timeStamp = ""; // 时间戳

	/**
	 * Posts the phone, CIPwdTmp and UserType. CIPwdTmp is the hex MD5 of the 32-character hex MD5
	 * of the password followed by timeStamp, so the body carries only a hash of the password.
	 * Success is decided after the try, so a failed request still sends MSG_FAILURE, carrying the
	 * preset text unless the server's message was parsed.
	 */
	Runnable resetPwd = new Runnable() {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost("http://app.expo-portal.example/?m=app&c=app_my_data&a=app_forget");
			JSONObject postjson = new JSONObject();
			message = "登录出错,请稍后重试"; // 请求失败时的提示,服务器返回时换成它的message
			try {
				postjson.put("CustomAccountTmp",
						edit_phone.getText().toString()); // 接收的参数
				// 输入密码+时间戳 md5加密

				postjson.put("CIPwdTmp", md5(
						md5(edit_password.getText().toString()) + timeStamp));
				if (btn_submit.getText().equals("个人找回")) {
					postjson.put("UserType", "1");
				} else {
					postjson.put("UserType", "2");
				}

				StringEntity entity = new StringEntity(postjson.toString(),
						"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("修改密码成功");
					String result = EntityUtils.toString(response.getEntity());
					JSONObject jsoLoginreturn = new JSONObject(result);
					recode = jsoLoginreturn.getString("code");
					message = jsoLoginreturn.getString("message");
				} else {
					System.out.println("Error Response: "
							+ response.getStatusLine().toString());

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("200".equals(recode)) {
				mHandler.obtainMessage(MSG_SUCCESS, message).sendToTarget();
			} else {

				mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();

			}

		}
	};
	/**
	 * Runs on the main thread. Both cases close the progress dialog and toast the message field
	 * rather than msg.obj; the two hold the same text when the message is sent. On success, the
	 * trimmed new password replaces the stored "password" entry and the screen closes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				ProgressBarUtils.cancel();
				Toast.makeText(ChangePasswordActivity.this, message,
						Toast.LENGTH_SHORT).show();

				// 修改本地密码
				try {
					// A reflection exception from the preferences helper is swallowed, and finish
					// still runs.
					SharedPreferencesUtils.remove(ChangePasswordActivity.this,
							"password");
					SharedPreferencesUtils.put(ChangePasswordActivity.this,
							"password", edit_password.getText().toString()
									.trim());
				} catch (InvocationTargetException | IllegalAccessException e) {
				}

				finish();
				break;

			case MSG_FAILURE:
				ProgressBarUtils.cancel();
				Toast.makeText(ChangePasswordActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Posts phoneNum and the locally generated getCode to the SMS endpoint. Any non-empty body on
	 * HTTP OK is enough to show the centred prompt, and the body is not parsed. Failures are only
	 * printed, so the countdown keeps running and the user sees no message.
	 */
	Runnable getChkcode = new Runnable() {
		@Override
		public void run() {
			String url = "http://www.sms-portal.example/?m=app&c=app_my_data&a=app_forget_chkcode";
			HttpPost httppost = new HttpPost(url);

			JSONObject postjson = new JSONObject();
			try {
				postjson.put("tel", phoneNum);
				postjson.put("chkcode", getCode);
				StringEntity entity = new StringEntity(postjson.toString(),
						"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("获取验证码成功");
					String result = EntityUtils.toString(response.getEntity());

					if (!TextUtils.isEmpty(result)) {
						runOnUiThread(new Runnable() { public void run() {
						Toast toast = Toast.makeText(
								ChangePasswordActivity.this, "请输入接收到的短信验证码",
								SHOWTIME);
						/**
						 * setGravity(gravity,int xOffset,int yOffset);
						 * 设置toast显示的位置，xOffset是相对x轴的偏移量，yOffset是相对y轴的偏移量
						 */
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						}});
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

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset,
	 * zero-padding each byte: 0x0a gives "0a", so a computed digest is 32 characters long. Null or
	 * empty input returns "" without hashing, and so does a missing MD5 algorithm.
	 */
	public static String md5(String string) {
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(string.getBytes());
			String result = "";
			for (byte b : bytes) {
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
