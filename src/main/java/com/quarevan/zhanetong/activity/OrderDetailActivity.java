/*
 * Shows the details of one order. onCreate wraps the layout in a LoadingFramelayout, reads the
 * "did" extra and starts getData on a background thread. getData posts the id as a JSON body; only
 * an HTTP 200 whose body code is "200" stores the "data" object in jsoData and sends message 1 to
 * handler, and every other outcome sends message 2. handler runs on the main thread, so the views
 * are filled only there: message 1 ends the loading state and fills the image and texts from
 * jsoData, and message 2 shows the failed state.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.view.LoadingFramelayout;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener{
	
	private LoadingFramelayout mLoadingFramelayout;
	private ImageView img_title_left,img_code;
	private TextView txt_title_left,txt_code,txt_time,txt_note;
	
	/**
	 * jsoData is written on the worker thread before message 1 is sent, and is read only in
	 * handleMessage after that message arrives.
	 */
	private JSONObject jsoLogin,jsoData;
	private String did;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(OrderDetailActivity.this,R.layout.activity_orderdetail);
		setContentView(mLoadingFramelayout);
		// If the extra is absent, did is null, and JSONObject.put with a null value leaves "id"
		// out of the request.
		did = getIntent().getStringExtra("did");
		init();
	}
	
	private void init(){
		img_title_left = (ImageView) this.findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) this.findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		img_code = (ImageView) this.findViewById(R.id.img_code);
		txt_code = (TextView) this.findViewById(R.id.txt_code);
		txt_time = (TextView) this.findViewById(R.id.txt_time);
		txt_note = (TextView) this.findViewById(R.id.txt_note);
		try {
			new Thread(getData).start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_title_left:
		case R.id.img_title_left:
			finish();
		  break;	
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				mLoadingFramelayout.completeLoading();
				try {
					// p_image is appended to the server's base address, so it is read as a path on
					// that server; the placeholder shows until Glide finishes loading.
					Glide.with(OrderDetailActivity.this).load("http://api.fairticket.example"+jsoData.get("p_image").toString()).
					diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_pic_1)
					.into(img_code);
					txt_code.setText("二维码编号:"+jsoData.getString("p_code"));
					txt_time.setText("下单时间:"+jsoData.getString("buy_time"));
					// A missing key throws JSONException, which is swallowed below, so later
					// fields stay empty while the loading view has already completed.
					txt_note.setText("订单说明:\n本门票一经售出,概不退换。\n仅限"+jsoData.get("zsstart")+"至"+jsoData.getString("zsend")+"期间使用");
				} catch (JSONException e) {
				}
			}else if(msg.what==2){
				mLoadingFramelayout.loadingFailed();
			}
		}
	};
	
	Runnable getData = new Runnable() {
		@Override
		public void run() {			
			String path ="http://api.fairticket.example/?m=app&c=app_my_data&a=app_orders_info";
			HttpPost httpPost = new HttpPost(path);
			JSONObject jsoParam = new JSONObject();
			try{
				jsoParam.put("id",did);
				httpPost.setEntity(new StringEntity(jsoParam.toString(),HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpPost);
				// Success is checked at two levels: the HTTP status here, then the "code" field
				// inside the body.
				if (response.getStatusLine().getStatusCode() == 200) {
					String str = EntityUtils.toString(response.getEntity());
					JSONObject jsonRoot = new JSONObject(str);
					Log.e("1233",jsonRoot.toString());
					String code = jsonRoot.getString("code");
					// "message" is read before the branch, so a reply without it throws and ends
					// in message 2 even when code is "200".
					String msg = jsonRoot.getString("message");
					if(code.equals("200")){
						jsoData = jsonRoot.getJSONObject("data");
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
						// Toast must be shown on the main thread, hence runOnUiThread from this
						// worker.
						runOnUiThread(new Runnable() { public void run() {
						Toast.makeText(OrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
						}});
					}				
				} else {
					System.out.println("Error Response: "+response.getStatusLine().toString());
					handler.sendEmptyMessage(2);
			        }
			}catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};
}
