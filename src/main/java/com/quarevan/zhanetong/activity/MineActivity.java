/*
 * Shows and edits the signed-in account's profile, using personal or company labels depending on
 * the stored user type. onCreate reads the login JSON, phone and password from shared preferences,
 * builds the views, shows a progress bar and starts getTimeStamp on a background thread.
 * getTimeStamp fetches a server timestamp, then starts either getMine, which loads the profile and
 * avatar, or getChangeIcon, which uploads a new avatar, depending on isIcon. Worker threads report
 * back through mHandler or runOnUiThread, and share the data, message and recode fields with the
 * handler. Field edits go through ChangeInfoActivity with request codes 1000 to 1008, and avatar
 * picking chains request codes 1, 2 and 3 for album, camera and crop.
 */
package com.quarevan.zhanetong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends Activity implements OnClickListener {
	/**
	 * layout holds the inflated profile rows; it is attached to linear_mine only when the profile
	 * load succeeds.
	 */
	private LinearLayout layout,linear_mine,linear_icon;
	//手机号码
	private String userphone = null;
	//用户名
	private String username = null;
	//用户密码
	private String userpwd = null;
	//时间戳
	private String timeStamp = "";
	//是否修改头像
	private Boolean isIcon  = false;
	// 头像
	private Bitmap head;
	/**
	 * bighead is the bitmap returned by the crop, at its own output size; head is a 150x150 scaled
	 * copy. Both are uploaded by getChangeIcon.
	 */
	private Bitmap bighead;
	/**
	 * setPicToView creates this directory with mkdirs and writes head.jpg into it.
	 */
	private static String path = "/sdcard/myHead/";// sd路径
	private ImageView img_title_left,img_icon,img1_realname,img1_nickname,img1_email,img1_address;
	private Intent intent;
	private TextView txt_title,txt_title_left,realname,nickname,email,address,phonelock,txt_realname,txt_nickname,txt_email,txt_address;
	/**
	 * Parsed from the stored loginState string; getMine reads its "id" from here.
	 */
	private JSONObject jsoLogin = null;
	private RelativeLayout relayout_realname, relayout_nickname, relayout_email, relayout_address, relayout_phonelock;
	//返回状态
	private String recode = "";
	/**
	 * The "data" object of the getMine response. It is written on a worker thread and read by
	 * mHandler on the UI thread.
	 */
	private  JSONObject	data = null;
    /**
     * The MSG_FAILURE branch of mHandler toasts this field rather than msg.obj, so senders assign
     * it before sending.
     */
    private String message = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		// loginState holds a JSON string. If parsing fails, the exception is swallowed and
		// username and u_type keep their previous values.
		try {
			String sp_loginState = (String) SharedPreferencesUtils.get(
					MineActivity.this, "loginState", "");
			jsoLogin = new JSONObject(sp_loginState);
			username = jsoLogin.getString("username");
			u_type =  jsoLogin.getString("u_type");
		} catch (JSONException e) {
		}
		userphone = (String) SharedPreferencesUtils.get(MineActivity.this,
				"phone", "");
		userpwd = (String) SharedPreferencesUtils.get(MineActivity.this,
				"password", "");
		// init must run after u_type is read, because it chooses labels and icons from it.
		init();
		// mHandler cancels this progress bar on success or failure, and getTimeStamp also cancels
		// it when the server code is not 200.
		ProgressBarUtils.create(MineActivity.this, "加载中……", true);
		// With isIcon false, getTimeStamp follows up with getMine (the profile load) rather than
		// the avatar upload.
		isIcon = false;
		try {
			new Thread(getTimeStamp).start();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	}

	/**
	 * Binds the title bar and the avatar, and inflates the profile rows without attaching them;
	 * they are added in the MSG_SUCCESS handler.
	 */
	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		// "1" is a personal account; any other value is treated as a company account.
		if(u_type.equals("1"))
		    txt_title.setText("个人信息");
		else
			txt_title.setText("基本信息");
		
		img_icon = (ImageView) findViewById(R.id.img_icon);
		img_icon.setOnClickListener(this);
		linear_mine = (LinearLayout) findViewById(R.id.linear_mine);
		linear_icon = (LinearLayout) findViewById(R.id.linear_icon);
		LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent so that linear_mine.addView can attach it later.
		layout = (LinearLayout) layoutinflater.inflate(R.layout.mine, null);
		relayout_realname = (RelativeLayout) layout.findViewById(R.id.relayout_realname);
		relayout_nickname = (RelativeLayout) layout.findViewById(R.id.relayout_nickname);
		relayout_email = (RelativeLayout) layout.findViewById(R.id.relayout_email);
		relayout_address = (RelativeLayout) layout.findViewById(R.id.relayout_address);
		relayout_realname.setOnClickListener(this);
		relayout_nickname.setOnClickListener(this);
		relayout_email.setOnClickListener(this);
		relayout_address.setOnClickListener(this);
		realname = (TextView) layout.findViewById(R.id.txt1_realname);
		nickname = (TextView) layout.findViewById(R.id.txt1_nickname);
		email = (TextView) layout.findViewById(R.id.txt1_email);
		address = (TextView) layout.findViewById(R.id.txt1_address);
		phonelock = (TextView) layout.findViewById(R.id.txt1_phonelock);
		
		txt_realname = (TextView) layout.findViewById(R.id.txt_realname);
		img1_realname = (ImageView) layout.findViewById(R.id.img1_realname);
		txt_nickname = (TextView) layout.findViewById(R.id.txt_nickname);
		img1_nickname = (ImageView) layout.findViewById(R.id.img1_nickname);
		txt_email = (TextView) layout.findViewById(R.id.txt_email);
		img1_email = (ImageView) layout.findViewById(R.id.img1_email);
		txt_address = (TextView) layout.findViewById(R.id.txt_address);
		img1_address = (ImageView) layout.findViewById(R.id.img1_address);
		
		// The same four rows are reused for both account types, so realname holds the company name
		// for company accounts, email holds the contact number, and so on.
		if(u_type.equals("1"))
		{
			//个人信息
			txt_realname.setText("真实姓名:");
			img1_realname.setImageDrawable(getResources().getDrawable(R.drawable.realname));
			txt_nickname.setText("用户昵称:");
			img1_nickname.setImageDrawable(getResources().getDrawable(R.drawable.account));
			txt_email.setText("用户邮箱:");
			img1_email.setImageDrawable(getResources().getDrawable(R.drawable.email));
			txt_address.setText("用户地址:");
			img1_address.setImageDrawable(getResources().getDrawable(R.drawable.address));
		}
		else
		{
			//公司信息
			txt_realname.setText("公司名称:");
			img1_realname.setImageDrawable(getResources().getDrawable(R.drawable.companyname));
			txt_nickname.setText("联系人员:");
			img1_nickname.setImageDrawable(getResources().getDrawable(R.drawable.companyman));
			txt_email.setText("联系方式:");
			img1_email.setImageDrawable(getResources().getDrawable(R.drawable.companyphone));
			txt_address.setText("公司地址:");
			img1_address.setImageDrawable(getResources().getDrawable(R.drawable.companyaddress));
		}
	}

	//菜单栏跳转点击事件
	@Override
	public void onClick(View view) {
		//输转向每个修改基本信息的页面
		intent = new Intent(this, ChangeInfoActivity.class);
		// Each row opens ChangeInfoActivity with its label as "key" and its current text as
		// "value". Personal rows use request codes 1000 to 1003 and company rows use 1005 to 1008,
		// so onActivityResult knows which TextView to update.
		switch (view.getId()) {
		case R.id.img_title_left:
		case R.id.txt_title_left:
			finish();
			break;
		// For example, a company account tapping this row sends key 公司名称: with request code 1005,
		// and the result updates realname and the stored companyname.
		case R.id.relayout_realname:
			if(u_type.equals("1"))
			{
				intent.putExtra("key", "真实姓名:");
				intent.putExtra("value", realname.getText().toString());
				startActivityForResult(intent, 1000);
			}
			else
			{
				intent.putExtra("key", "公司名称:");
				intent.putExtra("value", realname.getText().toString());
				startActivityForResult(intent, 1005);
			}
			break;
		case R.id.relayout_nickname:
			if(u_type.equals("1"))
			{
				intent.putExtra("key", "用户昵称:");
				intent.putExtra("value", nickname.getText().toString());
				startActivityForResult(intent, 1001);
			}
			else
			{
				intent.putExtra("key", "联系人员:");
				intent.putExtra("value", nickname.getText().toString());
				startActivityForResult(intent, 1006);
			}
			
			break;
		case R.id.relayout_email:
			if(u_type.equals("1"))
			{
				intent.putExtra("key", "用户邮箱:");
				intent.putExtra("value", email.getText().toString());
				startActivityForResult(intent, 1002);
			}
			else
			{
				intent.putExtra("key", "联系方式:");
				intent.putExtra("value", email.getText().toString());
				startActivityForResult(intent, 1007);
			}
			
			break;
		case R.id.relayout_address:
			if(u_type.equals("1"))
			{
				intent.putExtra("key", "用户地址:");
				intent.putExtra("value", address.getText().toString());
				startActivityForResult(intent, 1003);
				
			}
			else
			{
				intent.putExtra("key", "公司地址:");
				intent.putExtra("value", address.getText().toString());
				startActivityForResult(intent, 1008);
			}
			
			break;
		case R.id.img_icon:
			// 更换头像....
			showImagePickDialog(MineActivity.this);
			break;
		default:
			break;
		}
	}
	//自定义修改头像选项框
	public void showImagePickDialog(Activity activity) {

		// Offers two sources, the camera (request code 2) and the album (request code 1); both
		// results go through cropPhoto.
		LayoutInflater inflater = LayoutInflater.from(MineActivity.this);

		LinearLayout linear = (LinearLayout) inflater
		                .inflate(com.quarevan.zhanetong.R.layout.ispickimg, null);

		final AlertDialog dialog = new AlertDialog.Builder(MineActivity.this).create();

		// show() runs first so that the custom layout set next is not replaced when the
		// AlertDialog installs its default content.
		dialog.show();

		dialog.setContentView(linear);

		TextView txt_isopen = (TextView) linear.findViewById(R.id.txt_title);
		txt_isopen.setText("选择获取图片方式");

		Button btn_album = (Button) linear.findViewById(R.id.btn_album);
		Button btn_photograph = (Button) linear.findViewById(R.id.btn_photograph);
		btn_photograph.setOnClickListener(new OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 启动相机程序
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to head.jpg in the external storage root; case
				// 2 of onActivityResult reads the same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(intent, 2);
			}
		});
		
		btn_album.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// ACTION_PICK returns the chosen image's Uri in data.getData(), which case 1
				// passes to cropPhoto.
				startActivityForResult(intent, 1);
			}
		});
	}
	//选择头像
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 未返回结果时(未保存便返回)不更新资料
		if (requestCode >= 1000 && data == null) {
			return;
		}
		// Codes 1000, 1002, 1003, 1006, 1007 and 1008 only update the TextView; 1001 and 1005 also
		// store the trimmed value in preferences.
		if(requestCode==1000)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				realname.setText(changeInfo);
			
		}
		if(requestCode==1001)
		{
					String changeInfo = data.getStringExtra("changeInfo");
					nickname.setText(changeInfo);
					try {
						// remove followed by put replaces the stored value. The reflective
						// exceptions the helper declares are only logged.
						SharedPreferencesUtils.remove(MineActivity.this,
								"nickname");
						SharedPreferencesUtils.put(MineActivity.this,
								"nickname", changeInfo.trim());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
			
		}
		if(requestCode==1002)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				email.setText(changeInfo);
			
		}
		if(requestCode==1003)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				address.setText(changeInfo);
			
		}
		// Stores the new phone number, reloads userphone from preferences and shows it masked.
		if(requestCode==1004)
		{
					String changeInfo = data.getStringExtra("changeInfo");
					try {
						SharedPreferencesUtils.remove(MineActivity.this,
								"phone");
						SharedPreferencesUtils.put(MineActivity.this,
								"phone", changeInfo);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					userphone = (String) SharedPreferencesUtils.get(
							MineActivity.this, "phone", "");
					// Keeps the first three characters and everything from index 7 on; for
					// example, 13812345678 shows as 138****5678.
					phonelock.setText(changeInfo.substring(0,3)+"****"+changeInfo.substring(7, changeInfo.length()));
		}
		if(requestCode==1005)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				realname.setText(changeInfo);
				try {
					SharedPreferencesUtils.remove(MineActivity.this,
							"companyname");
					SharedPreferencesUtils.put(MineActivity.this,
							"companyname", changeInfo.trim());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			
		}
		if(requestCode==1006)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				nickname.setText(changeInfo);
			
		}
		if(requestCode==1007)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				email.setText(changeInfo);
			
		}
		if(requestCode==1008)
		{
				String changeInfo = data.getStringExtra("changeInfo");
				address.setText(changeInfo);
			
		}
		// The avatar flow: code 1 is an album pick, code 2 is a camera shot, and code 3 is the
		// crop result.
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			if(resultCode == RESULT_OK)
			{
				cropPhoto(data.getData());
			}
			break;
		// 如果是调用相机拍照时
		case 2:
			if(resultCode == RESULT_OK)
			{
				 // This is the same file the camera intent was told to write to.
				 File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
				 cropPhoto(Uri.fromFile(temp));
			}
			break;
		// 取得裁剪后的图片
		case 3:
			/**
			 * 非空判断大家一定要验证，如果不验证的话， 
			 * 在剪裁之后如果发现不满意，要重新裁剪，丢弃
			 * 当前功能时，会报NullException, 
			 * 很多初学者往往就是忽略了这一步 
			 */
			if (data != null) 
			{
				//获取圆形头像.....
				bighead = (Bitmap) data.getExtras().getParcelable("data");
				// With return-data set, the crop returns its bitmap in the "data" extra. It is
				// scaled to 150x150 for head, while bighead keeps the crop's output size.
				head = Bitmap.createScaledBitmap(bighead, 150, 150,true);
				if(head!=null)
				{
					// Setting isIcon makes the chained getTimeStamp start getChangeIcon. A fresh
					// timestamp is fetched because the password signature in the upload includes
					// it.
					isIcon=true;
					 try {
						 new Thread(getTimeStamp).start();
				    	} catch (Exception e) {
				    		e.printStackTrace();
				    	}

					// Saves a local JPEG copy and shows a round version immediately, without
					// waiting for the upload.
					setPicToView(head);// 保存在SD卡中
					img_icon.setImageBitmap(toRoundBitmap(head));// 用ImageView显示出来
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 将图片转换成圆形
	 * @param bitmap 传入Bitmap对象
	 * @return 
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) 
	{	
		// The side r is the shorter edge. For example, a 200x300 bitmap gives r=200 and the source
		// rect (0,50,200,250): the centred square is drawn onto a 200x200 canvas.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		 int r = 0;
		 //取最短边做边长
		 if(width < height)
		 {
			 r = width;
		 }else 
		 {
			 r = height;
		 }
		 Bitmap backgroundBmp = Bitmap.createBitmap(r, 
		   r, 
		   Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(backgroundBmp);
		 Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 RectF rect = new RectF(0, 0, r, r);
		 //以最短边的一半为半径，在中心画一个圆
		 canvas.drawCircle(r/2, r/2, r/2, paint);
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		 //canvas将bitmap居中的正方形画在backgroundBmp上
		 canvas.drawBitmap(bitmap, new Rect((width - r)/2, (height - r)/2, (width + r)/2, (height + r)/2), rect, paint);
		 return backgroundBmp;
	}
	/**
	 * 调用系统的裁剪功能
	 *  
	 * @param uri
	 */
	public void cropPhoto(Uri uri) 

	{	
		// Launches the system crop activity with a square 1:1 frame and a 360x360 output. With
		// return-data true, the bitmap comes back in the result extras rather than as a file, and
		// it is handled by case 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);// 输出图片大小
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);// 启动裁剪程序
	}	
	/**
	 * 保存裁剪后的图片
	 *  
	 * @param mBitmap  要保存的图片
	 */
	private void setPicToView(Bitmap mBitmap) 
	{	
		 // If external storage is not mounted, nothing is written.
		 String sdStatus = Environment.getExternalStorageState();  
	      if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  
	          return;
	      }  
	        FileOutputStream stream = null;  
	        File file = new File(path);  
	        // mkdirs does nothing if the directory already exists; any earlier head.jpg is
	        // overwritten.
	        file.mkdirs();// 创建文件夹  
	        String fileName = path + "head.jpg";// 图片名字  
	        try {  
	            stream = new FileOutputStream(fileName);  
	            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);// 把数据写入文件  
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        } finally {  
	            // The finally block flushes and closes the stream whenever it was opened; close
	            // errors are only logged.
	            try {  
	                if (stream != null) {
	                    stream.flush();  
	                    stream.close();  
	                }
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	}
	
	/**
	 * "1" for a personal account, anything else for a company account. It is read by init,
	 * onClick, mHandler and all three runnables.
	 */
	private String u_type = null;
	
	/**
	 * Runs on a plain Thread. It posts the account name and user type as JSON and, when the server
	 * code is "200", stores "data" in timeStamp and starts the next step. A non-200 code shows a
	 * toast through runOnUiThread; HTTP errors and exceptions go through MSG_FAILURE.
	 */
	Runnable getTimeStamp = new Runnable() {
		@Override
		public void run() {
			String Url = "http://app-server.example/?m=app&c=app_my_data&a=app_login_code";
			HttpPost httpPost = new HttpPost(Url);
			JSONObject json = new JSONObject();// 创建json对象
			try {
				// 设置请求参数项
				json.put("CustomAccount1", username);
				// Maps u_type "1" to UserType 1 and any other value to 2.
				if(u_type.equals("1"))
				{
					json.put("UserType", "1");
				}
				else
				{
					json.put("UserType", "2");
				}
				
				String jsonString = json.toString();
				httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));// 设置请求参数
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
				// 请求和响应都成功了
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 处理服务器的响应结果
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject result = new JSONObject(strResult);
					if (result.getString("code").equals("200")) {
						// Only getChangeIcon uses timeStamp, in the password signature; getMine
						// does not.
						timeStamp = result.getString("data");
						//修改头像调用远程修改头像！不修改头像做获取个信息！
						if (!isIcon) {
							try {
						    	 new Thread(getMine).start();
						    	} catch (Exception e) {
						    		e.printStackTrace();
						    	}
						}
						else
						{
							 try {
						    	 new Thread(getChangeIcon).start();
						    	} catch (Exception e) {
						    		e.printStackTrace();
						    }
						}
				    	
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgressBarUtils.cancel();
								Toast.makeText(MineActivity.this, "登录出错,请稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
					// message is assigned before sending because the MSG_FAILURE branch toasts
					// that field.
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
	 * Posts the login id and user type, and records the response's code, message and data. A
	 * second thread then downloads the avatar and sends MSG_SUCCESS with the bitmap, or with a
	 * null obj when no image path is set.
	 */
	Runnable getMine = new Runnable() {
		@Override
		public void run() {
			String Url = "http://app-server.example/?m=app&c=app_my_data&a=app_per_data";
			HttpPost httpPost = new HttpPost(Url);
			JSONObject json = new JSONObject();// 创建json对象
			try {

				// 设置请求参数项
				json.put("id", jsoLogin.getString("id"));
				json.put("UserType", u_type);
				String jsonString = json.toString();
				httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));// 设置请求参数
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
				// 请求和响应都成功了
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("获取个人资料成功");
					// 处理服务器的响应结果
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject result = new JSONObject(strResult);
					Log.e("1233", result.toString());
					recode = result.getString("code");
					message = result.getString("message");
					// data must be set here, before the inner thread and mHandler read it.
					data =( JSONObject)result.get("data");
					new Thread() {
						public void run() {
							URL imgurl;
							InputStream is;
							try {
								String imageUrl = "";
								Message message = new Message();
								// An empty "image" string means there is no avatar; obj is set to
								// null and the handler skips the image.
								if (!data.getString("image")
										.equals("")) {
									// The server returns a path, which is appended to the host to
									// form the download URL.
									imageUrl = "http://app-server.example"
											+ "" + data.getString("image");
									imgurl = new URL(imageUrl);
									HttpURLConnection conn = (HttpURLConnection) imgurl
											.openConnection();
									Bitmap head;
									// A connect timeout of zero means HttpURLConnection waits
									// without a time limit.
									conn.setConnectTimeout(0);
									conn.setDoInput(true);
									conn.connect();
									is = conn.getInputStream();
									head = BitmapFactory.decodeStream(is);
									is.close();
									message.obj = head;
								} else {
									message.obj = null;
								}
								message.what = MSG_SUCCESS;
								mHandler.sendMessage(message);
							} catch (IOException e) {
								// If the image download fails, MSG_SUCCESS is still sent without
								// an obj, so the text fields are shown anyway.
								e.printStackTrace();
								// 头像取不到时仍显示资料
								mHandler.sendEmptyMessage(MSG_SUCCESS);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
					// The toast shows whatever message currently holds, since this branch does not
					// assign it.
					mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
			}
		}
	};
	/**
	 * MSG_SUCCESS and MSG_FAILURE are the what codes that mHandler switches on.
	 */
	protected static final int MSG_SUCCESS = 0;
	protected static final int MSG_FAILURE = 1;

	/**
	 * Created while the activity is constructed, so it runs on the main thread and can touch
	 * views. MSG_FAILURE cancels the progress bar and toasts message; MSG_SUCCESS fills the rows
	 * from data and attaches them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILURE:
				ProgressBarUtils.cancel();
				Toast.makeText(MineActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case MSG_SUCCESS:
				ProgressBarUtils.cancel();
				img_icon.setVisibility(View.VISIBLE);
				try {
					// The avatar is replaced only when the server gave an image path and the
					// download produced a bitmap.
					if (!data.getString("image").equals("") && msg.obj != null) {	
						img_icon.setImageBitmap(toRoundBitmap((Bitmap) msg.obj));
					}
					if(u_type.equals("1"))
					{
						// Personal accounts read realname, nickname, email, address and tel1, and
						// the phone is masked as in case 1004 (138****5678). Company accounts read
						// other keys and do not set phonelock.
						realname.setText(data.getString("realname"));	
						nickname.setText(data.getString("nickname"));	
						email.setText(data.getString("email"));	
						address.setText(data.getString("address"));	
						//手机号
						phonelock.setText(data.getString("tel1").substring(0, 3)+"****"+data.getString("tel1").substring(7, data.getString("tel1").length()));
					}
					else
					{
						realname.setText(data.getString("chinese_name1"));	
						nickname.setText(data.getString("name1"));	
						email.setText(data.getString("tel2"));	
						address.setText(data.getString("sp_address1"));	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The profile rows become visible only from this point.
				linear_mine.addView(layout);
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Chooses the endpoint by u_type. It sends oldPersonMessage with the account and a signed
	 * password, and newPersonMessage with both avatars as Base64. On code "200" it stores the
	 * returned data under iconData; other codes send MSG_FAILURE, while HTTP errors and exceptions
	 * are only logged.
	 */
	Runnable getChangeIcon = new Runnable() {
		@Override
		public void run() {
			String Url ="";
			if(u_type.equals("1"))
			{
				Url = "http://app-server.example/?m=app&c=app_my_data&a=app_update_per_data1";
			}
			else
			{
				Url = "http://app-server.example/?m=app&c=app_my_data&a=app_update_per_data2";
			}
			HttpPost httpPost = new HttpPost(Url);
			JSONObject jsonParent = new JSONObject();// 创建json对象
			try 
			{
				JSONObject jsonNew = new JSONObject();// 创建json对象
				JSONObject jsonOld = new JSONObject();// 创建json对象
				// 设置请求参数项
				jsonOld.put("CustomAccountNickname", username);
				// The signature is md5(md5(password) + timeStamp); the hex digest of the password
				// is concatenated with the timestamp and hashed again.
				String pwdMd5 = md5(userpwd);
				String pwdSign= md5(pwdMd5+timeStamp);
				// 旧密码签名
				jsonOld.put("CustomPwd1",pwdSign);
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        // PNG is lossless, so the quality of 100 has no effect. Each image is in its
			        // own try, so a failure only leaves that key out of newPersonMessage.
			        // Base64.DEFAULT inserts line breaks into the encoded text.
			        head.compress(Bitmap.CompressFormat.PNG, 100, baos);
			        
			        // Base64.DEFAULT 编码
					jsonNew.put("image", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
				} catch (Exception e) {
					Log.v("myApp", "Some error came up");
				}
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        bighead.compress(Bitmap.CompressFormat.PNG, 100, baos);
			        // Base64.DEFAULT 编码
					jsonNew.put("image2", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
				} catch (Exception e) {
					Log.v("myApp", "Some error came up");
				}
				jsonParent.put("newPersonMessage", jsonNew);
				jsonParent.put("oldPersonMessage", jsonOld);
				String jsonString = jsonParent.toString();
				httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));// 设置请求参数
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
				// 请求和响应都成功了
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					System.out.println("获取修改个人头像成功");
					// 处理服务器的响应结果
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject result = new JSONObject(strResult);
					recode = result.getString("code");
					message = result.getString("message");
					if (!"200".equals(recode)) {
						mHandler.obtainMessage(MSG_FAILURE, message).sendToTarget();
						return;
					}
					String returnIcon = result.getString("data");
					// Replaces the stored iconData with the "data" string returned by the server.
					SharedPreferencesUtils.remove(MineActivity.this, "iconData");
					SharedPreferencesUtils.put(MineActivity.this, "iconData", returnIcon);

				} else
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, or "" for null or empty input and
	 * when MD5 is unavailable.
	 */
	public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the digest depends on that encoding
            // for non-ASCII input.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255; for example, -1 becomes 255, which
                // is "ff".
                String temp = Integer.toHexString(b & 0xff);
                // Single-digit values are padded so that each byte gives two characters; for
                // example, 10 gives "a", which becomes "0a".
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
