/*
 * Builds the account screen. init reads the login record, stored as a JSON string in shared
 * preferences, and shows either a login button or the profile area. It downloads the avatar on a
 * background thread and passes the bitmap to the handler, which crops it to a circle on the main
 * thread. The record's list array becomes a row of function buttons through createFunction, each
 * opening an activity chosen by its title. onClick handles login, avatar preview and logout, and
 * onResume calls init again on the same view, so the screen is rebuilt from preferences each time
 * the fragment resumes.
 */
package com.quarevan.zhanetong.fragment.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.CertificateShowActivity;
import com.quarevan.zhanetong.activity.ChangeInfoActivity;
import com.quarevan.zhanetong.activity.ChangePasswordActivity;
import com.quarevan.zhanetong.activity.DealerImageActivity;
import com.quarevan.zhanetong.activity.ExhibitorsActivity;
import com.quarevan.zhanetong.activity.GoodsShowActivity;
import com.quarevan.zhanetong.activity.HelpCenterActivity;
import com.quarevan.zhanetong.activity.LoginActivity;
import com.quarevan.zhanetong.activity.MineActivity;
import com.quarevan.zhanetong.activity.MyOrderActivity;
import com.quarevan.zhanetong.activity.ShowImage;
import com.quarevan.zhanetong.activity.SystemNotiActivity;
import com.quarevan.zhanetong.utils.NetWorkUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.view.FlowLayout;
import com.quarevan.zhanetong.view.TextViewChannel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the login button, avatar and logout row; the generated function
 * buttons use their own anonymous listeners.
 */
public class Fragment_my extends Fragment implements OnClickListener{
	
	
	private Button btn_login; // 登录按钮
	private ScrollView scl_my;
	private ImageView img_icon; //头像
	private TextView txt_username; //昵称显示
	private Intent intent; 
    /**
     * The inflated root, kept so that onResume can run init on it again.
     */
    private View view;
    private String username = null;
    private String nickname = null;
    private String companyname = null;
    private String userphone = null;
    private String usericon = null;
    private String u_type = null;
    private String uid = null;
    private String list = null;
    private JSONArray listJsa;
	private RelativeLayout relayout_exit;
	/**
	 * Raw JSON string read from preferences; whether it is empty decides which layout init shows.
	 */
	private String loginState;
	private FlowLayout layout_function;
	/**
	 * One ordered map per entry of the record's list array, with keys flag, title, thumb and link;
	 * rebuilt on each init.
	 */
	private List<LinkedHashMap<String, Object>> functionList;

	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my, null);
		init(view);
		return view;
	}
	
	private void init(View view) {
		btn_login = (Button) view.findViewById(R.id.btn_login);
		scl_my = (ScrollView) view.findViewById(R.id.scl_my);
		txt_username = (TextView) view.findViewById(R.id.txt_username);
		img_icon = (ImageView) view.findViewById(R.id.img_icon);
		relayout_exit = (RelativeLayout) view.findViewById(R.id.relayout_exit);
		// Hidden first, so the logout row only appears once the logged-in branch below makes it
		// visible.
		relayout_exit.setVisibility(View.GONE);
		layout_function = (FlowLayout) view.findViewById(R.id.layout_function);
		functionList = new ArrayList<LinkedHashMap<String, Object>>();
		
		try {
			// A stored value that is not valid JSON makes the JSONObject constructor throw, which
			// skips the whole parsing block.
			loginState = (String)SharedPreferencesUtils.get(getActivity(),"loginState","");
			JSONObject jsoLogin = new JSONObject(loginState);//将登录信息转化成JSONObject
			username = jsoLogin.getString("username");
			u_type = jsoLogin.getString("u_type");
			// A u_type of 1 takes the display name from the nickname key and any other value takes
			// it from companyname, so only one of the two fields is set here.
			if (u_type.equals("1")) {
				nickname = (String)SharedPreferencesUtils.get(getActivity(),"nickname","");
			}else {
				companyname = (String)SharedPreferencesUtils.get(getActivity(),"companyname","");
			}
			uid = jsoLogin.getString("id");
			usericon = jsoLogin.getString("image");
			
			// A missing list key throws and skips building the function buttons.
			listJsa = jsoLogin.getJSONArray("list");
			functionList.clear();
			for (int i = 0; i < listJsa.length(); i++) {
				LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();
				JSONObject item = listJsa.getJSONObject(i);
				// getString throws on any missing key, so one incomplete item ends the loop before
				// createFunction runs and no buttons are rebuilt.
				map.put("flag", item.getString("flag"));
				map.put("title", item.getString("title"));
				map.put("thumb", item.getString("thumb"));
				map.put("link", item.getString("link"));
				functionList.add(map);
			}
			createFunction();

		} catch (JSONException e) {
			// 未登录或登录信息无法解析时忽略
		}
		
		
		
		// The branch depends only on whether the stored string is non-empty, not on whether it
		// parsed above.
		if (!TextUtils.isEmpty(loginState)) {
			btn_login.setVisibility(View.GONE);
			scl_my.setVisibility(View.VISIBLE);
			img_icon.setVisibility(View.VISIBLE);
			
			// A stored iconData URL takes priority over the image path from the login record.
			// Either download runs off the main thread and posts the bitmap as what 0.
			String imageString = (String)SharedPreferencesUtils.get(getActivity(),"iconData","");
			if (!imageString.equals("")) {
				new Thread() {
					public void run() {
						try {
							URL url = new URL(imageString);
							final HttpURLConnection conn = (HttpURLConnection) url.openConnection(); //串起一个连接
							// A timeout of zero makes the connect wait with no limit.
							conn.setConnectTimeout(0);
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							// decodeStream returns null for content it cannot decode, and the
							// handler ignores a null obj.
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							is.close();

							Message msg = new Message();
							msg.obj = bitmap;
							msg.what = 0;
							handler.sendMessage(msg);
						} catch (IOException e) {
							// A failed download is only logged, and the icon keeps whatever it
							// showed before.
							e.printStackTrace();
						}
					};
				}.start();
			} else if (!TextUtils.isEmpty(usericon)) {
				new Thread() {
					public void run() {
						// The image path from the login record is resolved against the server host
						// here.
						String iconUrl = "http://expo.example" +usericon;
						try {
							URL url = new URL(iconUrl);
							final HttpURLConnection conn = (HttpURLConnection) url.openConnection(); //串起一个连接
							conn.setConnectTimeout(0);
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							is.close();

							Message msg = new Message();
							msg.obj = bitmap;
							msg.what = 0;
							handler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();
			} else{
				// Used when neither a stored URL nor a record image path exists.
				img_icon.setImageResource(R.drawable.icon);
			}
			
			txt_username.setVisibility(View.VISIBLE);
			// Falls back to the login username when the chosen display name is empty.
			if (u_type.equals("1")) {
				if (!nickname.equals("")) {
					txt_username.setText(nickname);
				}else{
					txt_username.setText(username);
				}
			} else {
				if (!companyname.equals("")) {
					txt_username.setText(companyname);
				}else{
					txt_username.setText(username);
				}
			}
		
			relayout_exit.setVisibility(View.VISIBLE);
			
		} else {
			// Logged-out state: only the login button remains visible.
			scl_my.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
		}
		
		// Listeners are set again on every init; each call replaces the earlier listener.
		btn_login.setOnClickListener(this);
		img_icon.setOnClickListener(this);
		relayout_exit.setOnClickListener(this);
		
	}

	/**
	 * Created as a field, this handler is bound to the looper of the thread that constructs the
	 * fragment. Only what 0, a downloaded avatar, is handled; content that decodes to no bitmap
	 * leaves the icon as it is.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// Runs on the handler's thread, so the view can be updated here; the circle crop
				// happens before display.
				img_icon.setImageBitmap(toRoundBitmap(bitmap));
			}
		};
	};
	
	// 图片转圆形
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// r is the shorter side. For a 200x200 bitmap r is 200, the circle is centred at (100,100)
		// with radius 100, and the image is drawn into the square from 0,0 to 200,200. A longer
		// side is cut to the centred r-square, so a 200x100 bitmap gives a 100x100 circle.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int r = 0;
		if (width < height) {
			r = width;
		} else {
			r = height;
		}
		// 绘制圆形画布
		Bitmap mbitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mbitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0, 0, r, r);
		canvas.drawCircle(r / 2, r / 2, r / 2, paint);
		// SRC_IN keeps the drawn bitmap only where the circle already has pixels, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect((width - r) / 2, (height - r) / 2, (width + r) / 2, (height + r) / 2), rectF, paint);
		return mbitmap;
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.btn_login:
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
			
		case R.id.img_icon:
			// The preview needs the network; without it only a toast is shown.
			if (NetWorkUtils.isNetworkAvailable(getActivity())) {
				String iconData = (String)SharedPreferencesUtils.get(getActivity(),"iconData","");
				intent = new Intent(getActivity(), ShowImage.class);
				// Same priority as in init: the stored iconData URL first, otherwise the record's
				// image path joined to the host.
				if (!TextUtils.isEmpty(iconData)) {
					intent.putExtra("iconurl", iconData);
				} else{
					intent.putExtra("iconurl", "http://expo.example/"+usericon);
				}
				
				Fragment_my.this.startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.relayout_exit:
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isquit, null);
			final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
			// show runs before setContentView so the custom layout replaces the default alert
			// content rather than being replaced by it.
			dialog.show();
			dialog.setContentView(layout);
			TextView txt_title = (TextView) layout.findViewById(R.id.txt_title);
			txt_title.setText("确定退出?");
			Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
			Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Removing loginState is what makes the next init take the logged-out branch.
					// The three reflection exceptions are declared by SharedPreferencesUtils and
					// are only logged.
					try {
						SharedPreferencesUtils.remove(getActivity(),"iconString");
						SharedPreferencesUtils.remove(getActivity(),"phone");
						SharedPreferencesUtils.remove(getActivity(),"password");
						SharedPreferencesUtils.remove(getActivity(),"icon");
						SharedPreferencesUtils.remove(getActivity(),"nickname");
						SharedPreferencesUtils.remove(getActivity(),"username");
						SharedPreferencesUtils.remove(getActivity(),"iconData");
						SharedPreferencesUtils.remove(getActivity(),"u_type");
						SharedPreferencesUtils.remove(getActivity(),"list");
						SharedPreferencesUtils.remove(getActivity(),"loginState");
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// Only visibility changes here; the fields keep their old values until init
					// runs again in onResume.
					scl_my.setVisibility(View.GONE);
					btn_login.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
	}
	
	//动态生成功能按钮
	private void createFunction() {
		Log.e("1233", functionList.toString());
		// Old buttons are removed first, so repeated init calls do not add duplicates.
		layout_function.removeAllViews();

		for (int i = 0; i < functionList.size(); i++) {
			final String text = functionList.get(i).get("title").toString();
			final String link = "http://expo.example/"+functionList.get(i).get("link").toString();
			// The thumb path is joined to the server host and passed to createHotView, which
			// builds the button from the image URL and title.
			final String imgurl = "http://expo.example/"+functionList.get(i).get("thumb").toString();
			final View v = TextViewChannel.createHotView(getActivity(), imgurl, text);
			// The tag holds the item's index in functionList.
			v.setTag(i);
			v.setClickable(true);// 设置可点击
			layout_function.addView(v);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Routing depends on the title text alone, not on flag or link. A title that
					// matches no branch does nothing on click. Both personal-info titles open the
					// same screen, and only that branch checks the network first.
					if (text.equals("个人信息") || text.equals("基本信息")){
						if (NetWorkUtils.isNetworkAvailable(getActivity())) {
							intent = new Intent(getActivity(), MineActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
						}
						
					} else if (text.equals("修改密码")) {
						intent = new Intent(getActivity(), ChangePasswordActivity.class);
						startActivity(intent);
					} else if (text.equals("换绑手机")) {
						intent = new Intent(getActivity(), ChangeInfoActivity.class);
						intent.putExtra("key", "手机绑定:");
						intent.putExtra("value", userphone);
						// Request code 1004 comes back through onActivityResult, which stores the
						// new number.
						startActivityForResult(intent, 1004);
					} else if (text.equals("我的订单")) {
						intent = new Intent(getActivity(),MyOrderActivity.class);
						startActivity(intent);
					}else if (text.equals("帮助中心")) {
						intent = new Intent(getActivity(),HelpCenterActivity.class);
						startActivity(intent);
					} else if (text.equals("参展报名")) {
						intent = new Intent(getActivity(),ExhibitorsActivity.class);
						// Each exhibitor screen receives the uid parsed from the login record.
						intent.putExtra("uid", uid);
						startActivity(intent);
					} else if (text.equals("申请展证")) {
						intent = new Intent(getActivity(),CertificateShowActivity.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					} else if (text.equals("店面图片")) {
						intent = new Intent(getActivity(), DealerImageActivity.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					} else if (text.equals("展品展示")) {
						intent = new Intent(getActivity(), GoodsShowActivity.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
					} else if (text.equals("系统通知")) {
						intent = new Intent(getActivity(), SystemNotiActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
		case 1004:
			// 未返回结果时不更新手机号
			if (data == null) {
				break;
			}
			String changeInfo = data.getStringExtra("changeInfo");
			try {
				// The key is removed and then written again. userphone is then read back from
				// preferences rather than taken straight from the intent.
				SharedPreferencesUtils.remove(getActivity(),"phone");
				SharedPreferencesUtils.put(getActivity(),"phone",changeInfo);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			userphone = (String)SharedPreferencesUtils.get(getActivity(),"phone","");
			break;
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-running init on the view from onCreateView rebuilds the screen from preferences, so a
		// login or logout made in another activity shows on return.
		init(view);
	}
}
