/*
 * Resets an account password by phone in three network steps, each on a new thread. First,
 * sendCheckCode makes a random code locally and posts it with the phone number. Then, on submit,
 * getTimeStamp fetches a server value and on success starts resetPwd, which posts the
 * double-hashed new password. The code and phone kept by sendCheckCode are what check() compares
 * the form against, so a code must be requested before a submit can pass. The submit button's text
 * doubles as the chosen account type: the two tab labels set it and both requests read it as
 * UserType. Results reach the main thread through mHandler, which shows the shared message field.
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

public class FindPwdActivity extends Activity implements View.OnClickListener {

    private ImageView img_back;
    private EditText edit_phone, edit_password, edit_repwd, edit_code;
    private Button btn_getcode, btn_submit;
    private TextView txt_error;
    /**
     * Counts down 120 seconds from each code request; while it runs, the button shows seconds
     * instead of its normal text, so onClick ignores taps on it.
     */
    private CountDownTimer timer;
    /**
     * Locally generated verification code; null until the first request, and always set together
     * with phoneNum in sendCheckCode.
     */
    private String getCode = null;
    protected static final int MSG_SUCCESS = 0;
    protected static final int MSG_FAILURE = 1;
    private Intent intent;
    private TextView txt_personPwd, txt_dealerPwd;
    /**
     * Text shown by mHandler; the worker threads write it before posting, and the handler reads
     * this field rather than the message object.
     */
    private String message = "";
    private String phone = "";
    /**
     * Phone number the last code was sent to; check() requires the typed number to equal it.
     */
    private String phoneNum = "";
    /**
     * Result code of the reset request; "200" is the only value treated as success.
     */
    private String recode = null;
    private final int SHOWTIME = 1500;
    /**
     * Server value fetched by getTimeStamp and mixed into the password hash by resetPwd.
     */
    private String timeStamp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the button once the screen is destroyed.
        timer.cancel();
    }

    private void init() {
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_password = (EditText) findViewById(R.id.edit_pwd);
        edit_repwd = (EditText) findViewById(R.id.edit_repwd);
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_getcode = (Button) findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);
        txt_error = (TextView) findViewById(R.id.txt_error);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_personPwd = (TextView) findViewById(R.id.txt_personPwd);
        txt_dealerPwd = (TextView) findViewById(R.id.txt_dealerPwd);
        txt_personPwd.setOnClickListener(this);
        txt_dealerPwd.setOnClickListener(this);
        // 120,000 ms in total with a tick every 1,000 ms, so the button counts down in whole
        // seconds from about 120.
        timer = new MyCountDownTimer(120 * 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            intent = new Intent(this, LoginActivity.class);
            // The field phone is never assigned in this class; check() uses a local variable of
            // the same name.
            intent.putExtra("phone", phone);
            startActivity(intent);
            finish();
            break;
        case R.id.txt_personPwd:
            txt_personPwd.setTextColor(getResources().getColor(R.color.theme_color));
            txt_dealerPwd.setTextColor(getResources().getColor(R.color.gray_txt));
            // The button text is the only record of the chosen type: both request runnables
            // compare it to this exact string to send UserType 1, and any other text sends 2.
            btn_submit.setText("个人找回");
            break;
        case R.id.txt_dealerPwd:
            txt_personPwd.setTextColor(getResources().getColor(R.color.gray_txt));
            txt_dealerPwd.setTextColor(getResources().getColor(R.color.theme_color));
            btn_submit.setText("展商找回");
            break;
        case R.id.btn_getcode:
            String t_code = btn_getcode.getText().toString();
            // Only react while the button is not counting down
            if ("重新获取".equals(t_code) || "获取验证码".equals(t_code)) {
                if (TextUtils.isEmpty(edit_phone.getText().toString())
                        || !ValidateUtils.isPhone(edit_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (NetWorkUtils.isNetworkAvailable(this)) {
                        // The timer starts before the request is sent, so the button stays locked
                        // for the full countdown even if sending fails.
                        timer.start();
                        sendCheckCode(edit_phone.getText().toString());
                    } else {
                        Toast.makeText(this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        case R.id.btn_submit:
            txt_error.setVisibility(View.INVISIBLE);
            txt_error.setText(null);
            // Rejects rapid repeated taps, as judged by BtnClickUtils, before any validation runs.
            if (BtnClickUtils.isFastDoubleClick()) {
                ToastCustom.showToast(FindPwdActivity.this, "请勿重复点击", SHOWTIME);
                return;
            }
            if (check()) {
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    // The progress dialog stays up until mHandler receives either success or
                    // failure.
                    ProgressBarUtils.create(this, "请求加载中……", true);
                    try {
                        // Starts the two-step chain: getTimeStamp first, then resetPwd if that
                        // succeeds.
                        new Thread(getTimeStamp).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Validates the form in a fixed order, stops at the first failure and puts its text in
     * txt_error; returns true only when every check passes. getCode and phoneNum are set together,
     * and until then phoneNum is empty while any accepted phone is not. The phone-match check
     * therefore fails before getCode is ever compared while it is still null.
     */
    private boolean check() {
        txt_error.setText(null);
        txt_error.setVisibility(View.INVISIBLE);
        // This local shadows the phone field.
        String phone = edit_phone.getText().toString().trim();
        String password = edit_password.getText().toString().trim();
        String repassword = edit_repwd.getText().toString().trim();
        String code = edit_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            txt_error.setText("手机号不能为空");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        } else if (!ValidateUtils.isPhone(phone)) {
            txt_error.setText("手机号格式不正确");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        } else if (!phoneNum.equals(edit_phone.getText().toString().trim())) {
            txt_error.setText("输入手机号与获取验证码不匹配");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            txt_error.setText("密码不能为空");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        } else if (password.length() < 6 || password.length() > 15) {
            txt_error.setText("密码长度必须在6-15位之间");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        // The confirmation is trimmed as well, so extra spaces around either entry do not cause a
        // mismatch.
        if (!repassword.equals(password)) {
            txt_error.setText("两次输入密码不一致");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            txt_error.setText("验证码不能为空");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        } else if (!getCode.equals(code)) {
            txt_error.setText("验证码错误");
            txt_error.setVisibility(View.VISIBLE);
            return false;
        }
        return true;

    }

    /**
     * Runs on a worker thread and posts the phone and account type as JSON. Only an HTTP 200 reply
     * whose JSON code is "200" stores its data as timeStamp and chains resetPwd. Every other
     * outcome posts MSG_FAILURE with a generic error text: a different status, a different code,
     * or any exception.
     */
    Runnable getTimeStamp = new Runnable() {

        @Override
        public void run() {
            HttpPost httpRequest = new HttpPost("http://api.show-service.example/?m=app&c=app_my_data&a=app_login_code");
            JSONObject params = new JSONObject();
            try {
                params.put("CustomAccount1", edit_phone.getText().toString());
                if (btn_submit.getText().equals("个人找回")) {
                    params.put("UserType", "1");
                } else {
                    params.put("UserType", "2");
                }
                StringEntity entity = new StringEntity(params.toString(), HTTP.UTF_8);
                httpRequest.setEntity(entity);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse;
                httpResponse = httpclient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject json = new JSONObject(strResult);
                    String code = json.getString("code");
                    Log.e("1233", json.toString());
                    if (code.equals("200")) {
                        // Must be set before resetPwd starts, because resetPwd reads it when
                        // hashing.
                        timeStamp = json.getString("data");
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
     * Runs on a worker thread after getTimeStamp succeeds and sends the phone, hashed password and
     * account type. On HTTP 200 it stores the reply's code and message. After the try block
     * exactly one message goes to mHandler, and it is success only when recode is "200".
     */
    Runnable resetPwd = new Runnable() {

        @Override
        public void run() {
            HttpPost httpRequest = new HttpPost("http://api.show-service.example/?m=app&c=app_my_data&a=app_forget");
            JSONObject params = new JSONObject();
            message = "登录出错,请稍后重试"; // shown if the request fails; a server answer replaces it
            try {
                params.put("CustomAccountTmp", edit_phone.getText().toString());
                // New password is sent as md5(md5(password) + server timestamp)
                params.put("CIPwdTmp", md5(md5(edit_password.getText().toString()) + timeStamp));
                if (btn_submit.getText().equals("个人找回")) {
                    params.put("UserType", "1");
                } else {
                    params.put("UserType", "2");
                }
                StringEntity entity = new StringEntity(params.toString(), HTTP.UTF_8);
                httpRequest.setEntity(entity);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse;
                httpResponse = httpclient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    System.out.println("修改密码成功");
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject json = new JSONObject(strResult);
                    recode = json.getString("code");
                    message = json.getString("message");
                } else {
                    System.out.println("Error Response: " + httpResponse.getStatusLine().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent outside the try, so a failure at any step still reaches mHandler and dismisses
            // the progress dialog.
            if ("200".equals(recode)) {
                mHandler.obtainMessage(MSG_SUCCESS, message).sendToTarget();
            } else {
                mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
            }
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and start
     * activities.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SUCCESS:
                ProgressBarUtils.cancel();
                Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                // Passes the number the code was sent to, which check() has already made equal to
                // the typed phone.
                intent.putExtra("phone", phoneNum);
                startActivity(intent);
                finish();
                break;

            case MSG_FAILURE:
                ProgressBarUtils.cancel();
                Toast.makeText(FindPwdActivity.this, message, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };

    /**
     * onTick shows whole seconds left and keeps the button unclickable; onFinish makes it
     * clickable again with the retry text, which onClick accepts.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,400 ms left shows as 59秒.
            btn_getcode.setText(millisUntilFinished / 1000 + "秒");
            btn_getcode.setClickable(false);
        }

        @Override
        public void onFinish() {
            btn_getcode.setClickable(true);
            btn_getcode.setText("重新获取");
        }
    }

    /**
     * Makes a new code and records the phone before starting the send thread, so getChkcode finds
     * both fields already set.
     */
    private void sendCheckCode(String phone) {
        SecureRandom mRandom = new SecureRandom();
        // The bound is exclusive, so the code lies in 0..999998 and is not zero-padded; 4213
        // becomes "4213", only four digits.
        int randomNum = mRandom.nextInt(999999);
        getCode = String.valueOf(randomNum);
        phoneNum = phone;
        try {
            new Thread(getChkcode).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the phone and the locally made code. On HTTP 200 with a non-empty body it shows a
     * centred hint on the UI thread. Failures are only logged, so no error is shown and the
     * countdown keeps running.
     */
    Runnable getChkcode = new Runnable() {

        @Override
        public void run() {
            HttpPost httpRequest = new HttpPost("http://www.company-site.example/?m=app&c=app_my_data&a=app_forget_chkcode");
            JSONObject params = new JSONObject();
            try {
                params.put("tel", phoneNum);
                params.put("chkcode", getCode);
                StringEntity entity = new StringEntity(params.toString(), HTTP.UTF_8);
                httpRequest.setEntity(entity);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse;
                httpResponse = httpclient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    System.out.println("获取验证码成功");
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    if (!TextUtils.isEmpty(strResult)) {
                        runOnUiThread(new Runnable() { public void run() {
                        Toast toast = Toast.makeText(FindPwdActivity.this, "请输入接收到的短信验证码", SHOWTIME);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        }});
                    }
                } else {
                    System.out.println("Error Response: " + httpResponse.getStatusLine().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. It
     * returns "" for null or empty input, or when MD5 is unavailable.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff maps a negative byte into 0–255; -1 becomes 255 and gives "ff"
                // instead of "ffffffff".
                String temp = Integer.toHexString(b & 0xff);
                // Pads single digits, so 0x0a gives "a" and then "0a"; every byte adds two
                // characters and the result is 32 characters long.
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
