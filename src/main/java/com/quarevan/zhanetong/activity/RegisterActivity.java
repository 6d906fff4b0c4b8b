/*
 * Registers a personal or exhibitor account. Tapping the code button checks the phone number,
 * starts a 120-second countdown and calls sendCheckCode, which draws a random code into getCode,
 * records phoneNum and posts both on a worker thread (getChkcode). The register button runs
 * check(), which compares the form locally against phoneNum and getCode. It then starts the
 * Register thread, which posts the name, phone and a hashed password and passes the outcome to
 * mHandler. mHandler closes the progress dialog and, on success, opens LoginActivity.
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
import com.quarevan.zhanetong.utils.ToastCustom;
import com.quarevan.zhanetong.utils.ValidateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener{

	private ImageView img_close,img_username;
	private EditText edit_phone, edit_password, edit_repwd, edit_code,edit_name;
	private Button btn_getcode, btn_register;
	private CountDownTimer timer;
	private Intent intent;

	/**
	 * getCode holds the code drawn by sendCheckCode; recode holds the body code of a register
	 * reply.
	 */
	private String getCode = null, recode = null;
	private TextView txt_error,txt_personRegister,txt_dealerRegister;
	/**
	 * message is written by the Register thread and read by mHandler from this field rather than
	 * from msg.obj; phoneNum stays "" until a code is requested.
	 */
	private String message = "",phoneNum = "";
	private final int SHOWTIME = 1500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is created in initView, so it is non-null here; cancelling it stops onTick from
		// touching the button after the screen is gone.
		timer.cancel();
	}

	private void initView() {
		img_close = (ImageView) this.findViewById(R.id.img_close);
		img_close.setOnClickListener(this);
		edit_phone = (EditText) this.findViewById(R.id.edit_phone);
		edit_password = (EditText) this.findViewById(R.id.edit_pwd);
		edit_repwd = (EditText) this.findViewById(R.id.edit_repwd);
		edit_code = (EditText) this.findViewById(R.id.edit_code);
		btn_getcode = (Button) this.findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		edit_name = (EditText) this.findViewById(R.id.edit_username);
		img_username = (ImageView) this.findViewById(R.id.img_username);
		txt_error = (TextView) this.findViewById(R.id.txt_error);
		btn_register = (Button) this.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		// 120000 ms at 1000 ms ticks makes the button count down from about 120 seconds.
		timer = new MyCountDownTimer(120000, 1000);
		txt_personRegister = (TextView) this.findViewById(R.id.txt_personRegister);
		txt_dealerRegister = (TextView) this.findViewById(R.id.txt_dealerRegister);
		txt_personRegister.setOnClickListener(this);
		txt_dealerRegister.setOnClickListener(this);
		
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getcode:
			// 获取验证码
			String s = btn_getcode.getText().toString();
			// The button text doubles as state: during the countdown it reads like "87秒", so
			// clicks do nothing until onFinish restores "重新获取".
			if ("重新获取".equals(s) || "获取验证码".equals(s)) {
				if (TextUtils.isEmpty(edit_phone.getText().toString())
						|| !ValidateUtils.isPhone(edit_phone.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号",Toast.LENGTH_SHORT).show();
				} else {
					if (NetWorkUtils.isNetworkAvailable(RegisterActivity.this)) {
						// The countdown starts before the request thread, whether or not the
						// request later succeeds.
						timer.start();
						sendCheckCode(edit_phone.getText().toString());
					} else {
						Toast.makeText(RegisterActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;		
		case R.id.btn_register:
			txt_error.setVisibility(View.INVISIBLE);
			txt_error.setText(null);			
			if (BtnClickUtils.isFastDoubleClick()) {
				ToastCustom.showToast(RegisterActivity.this, "请勿重复点击", SHOWTIME);
				return;
			}
			if (check()) {
				if (NetWorkUtils.isNetworkAvailable(RegisterActivity.this)) {
					// The dialog is closed in mHandler, which Register always reaches with either
					// MSG_SUCCESS or MSG_FAILURE.
					ProgressBarUtils.create(RegisterActivity.this,"请求加载中……" , true);
					try {
						Thread thread = new Thread(Register);
						thread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.img_close:
			intent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		// Switching mode only changes visuals; Register reads btn_register's text to choose
		// UserType.
		case R.id.txt_dealerRegister://展商注册
			txt_personRegister.setTextColor(getResources().getColor(R.color.gray_txt));
			txt_dealerRegister.setTextColor(getResources().getColor(R.color.theme_color));
			img_username.setImageResource(R.drawable.dealer);
			edit_name.setHint("展商用户名");
			btn_register.setText("展商注册");
			break;
		case R.id.txt_personRegister://个人注册
			txt_personRegister.setTextColor(getResources().getColor(R.color.theme_color));
			txt_dealerRegister.setTextColor(getResources().getColor(R.color.gray_txt));
			img_username.setImageResource(R.drawable.phone);
			edit_name.setHint("个人用户名");
			btn_register.setText("个人注册");
			break;
		default:
			break;
		}

	}

	/**
	 * 发送验证码
	 */
	Runnable getChkcode = new Runnable() {			
		@Override
		public void run() {
			// Sends the phone and the locally drawn code; only a non-empty 200 body triggers the
			// prompt, and failures are only printed.
			String path ="http://www.appmaker.example/?m=app&c=app_my_data&a=app_register_chkcode";
			HttpPost httpPost = new HttpPost(path);
			JSONObject json = new JSONObject();
			try{
				json.put("tel",phoneNum);
				json.put("chkcode",getCode);
				httpPost.setEntity(new StringEntity(json.toString(),HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				if(response.getStatusLine().getStatusCode() == 200){
					System.out.println("获取验证码成功");
					String str = EntityUtils.toString(response.getEntity());
					Log.e("1233ssss",str);
					if(!TextUtils.isEmpty(str)){
						runOnUiThread(new Runnable() { public void run() {
						Toast toast=Toast.makeText(RegisterActivity.this, "请输入接收到的短信验证码",SHOWTIME);  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();
						}});
					}
				}else{					
					System.out.println("Error Response: "+response.getStatusLine().toString());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 获取验证码
	 * 
	 * @param phone 手机号
	 */
	private void sendCheckCode(String phone) {	
				
				// nextInt(999999) gives 0 to 999998 with no zero padding, so 4821 becomes "4821";
				// check() compares the entered text with equals, so it must match exactly.
				getCode = String.valueOf(new SecureRandom().nextInt(999999));
				phoneNum = phone;
				try {
					Thread thread = new Thread(getChkcode);
					thread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
		
	}

	/**
	 * MD5加密
	 */
	public static String md5(String pwd) {
		if (TextUtils.isEmpty(pwd))
			return "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(pwd.getBytes());
			// 转为小写十六进制字符串
			String des = "";
			for (int i = 0; i < result.length; i++) {
				String tmp = Integer.toHexString(result[i] & 0xFF);
				if (tmp.length() == 1) {
					des += "0";
				}
				des += tmp;
			}
			return des;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable.
		return "";
	}

// 表单验证
	private boolean check() {
		// Rules run in order and each failure sets its text and returns false, so only the first
		// failure is shown.
		txt_error.setVisibility(View.INVISIBLE);
		txt_error.setText(null);
		// 手机号,密码,验证码
		String phone = edit_phone.getText().toString().trim();
		String password = edit_password.getText().toString().trim();
		String repwd = edit_repwd.getText().toString().trim();
		String code = edit_code.getText().toString().trim();
		String name = edit_name.getText().toString().trim();
		//手机号
		if (TextUtils.isEmpty(phone)) {
			txt_error.setText("手机号不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		if (!ValidateUtils.isPhone(phone)) {
			txt_error.setText("手机号格式不正确");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		// Because phoneNum is "" until a code is requested, a valid phone fails here first, which
		// keeps getCode non-null at its later use.
		if(!phoneNum.equals(edit_phone.getText().toString().trim())){
			txt_error.setText("输入手机号与获取验证码不匹配");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		//密码
		if(TextUtils.isEmpty(password)){
			txt_error.setText("密码不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		// Lengths 6 to 15 inclusive pass, measured after trim.
		if(password.length()<6|password.length()>15){
			txt_error.setText("密码长度必须在6-15位之间");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		//重复密码
		if(!repwd.equals(password)){
			txt_error.setText("两次输入密码不一致");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		//验证码
		if(TextUtils.isEmpty(code)){
			txt_error.setText("验证码不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		if(!getCode.equals(code)){
			txt_error.setText("验证码错误");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		if(TextUtils.isEmpty(name)){
			txt_error.setText("用户名不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return false;
		}
		return true;

	}

	/**
	 * Seconds since the epoch as a decimal string, e.g. 1700000000.
	 */
	public String getTime() {
		long timedata = System.currentTimeMillis() / 1000;
		String postedTime = String.valueOf(timedata);
		return postedTime;
	}

	/**
	 * 注册
	 */
	Runnable Register = new Runnable() {			
		@Override
		public void run() {
			String path ="http://api.fairticket.example/?m=app&c=app_my_data&a=app_register";
			HttpPost httpPost = new HttpPost(path);
			JSONObject json = new JSONObject();
			// This default stays if the request fails, throws or returns a non-200 status.
			message = "登录出错,请稍后重试";// 请求失败时的提示,成功返回时换成服务器的message
			try{
				json.put("CInameTmp", edit_name.getText().toString());
				json.put("CustomAccountTmp", edit_phone.getText().toString());
				// timeStamp is characters 1 to 5 of the hex MD5 of the current seconds. The same
				// value is sent beside the password hash, which is md5(md5(password) + timeStamp).
				String timeStamp = md5(getTime()).substring(1, 6);				
			    json.put("timeStamp", timeStamp);
				json.put("CIPwdTmp", md5(md5(edit_password.getText().toString())+timeStamp));
				json.put("from", "3");
				// Text "个人注册" sends UserType 1; any other button text sends 2.
				if(btn_register.getText().equals("个人注册")){
					json.put("UserType", "1");
				}else{
					json.put("UserType", "2");
				}			
				httpPost.setEntity(new StringEntity(json.toString(),HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				if(response.getStatusLine().getStatusCode() == 200){
					System.out.println("注册成功");
					String str = EntityUtils.toString(response.getEntity());
					JSONObject jsonRecode = new JSONObject(str);
					recode = jsonRecode.getString("code");
					message = jsonRecode.getString("message");
				} else{					
					System.out.println("Error Response: "+response.getStatusLine().toString());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Only the body code "200" counts as success; HTTP 200 alone does not.
			if("200".equals(recode)){
				mHandler.obtainMessage(MSG_SUCCESS,message).sendToTarget();
			}else{
				mHandler.obtainMessage(MSG_FAILURE,message).sendToTarget();
			}
		}
	};
	protected static final int MSG_SUCCESS = 0;
	protected static final int MSG_FAILURE = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before either outcome is handled.
			ProgressBarUtils.cancel();
			switch (msg.what) {
			case MSG_SUCCESS:
				
				Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
				// The 2-second delay lets the toast be read before LoginActivity opens, carrying
				// phoneNum as the "phone" extra.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						intent = new Intent(RegisterActivity.this, LoginActivity.class);
						intent.putExtra("phone", phoneNum);
						startActivity(intent);
						finish();
					}
				}, 2000);
				break;
			case MSG_FAILURE:
				Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 119500 ms left shows "119秒"; the button stays
			// unclickable for each tick until onFinish.
			btn_getcode.setText(millisUntilFinished / 1000 + "秒");
			btn_getcode.setClickable(false);
		}

		@Override
		public void onFinish() {
			btn_getcode.setClickable(true);
			btn_getcode.setText("重新获取");
		}

	}
}
