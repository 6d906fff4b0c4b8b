/*
 * Shows the comment list for one item, chosen by a "newsid" or "csldid" intent extra, and posts
 * new comments or replies to it. onCreate calls init, which wires the views, reads the ids and
 * starts loading the first page. Pull-to-refresh and load-more reuse the same loader runnables and
 * share the pageNum field. Loaders and senders run on plain background threads, post list changes
 * back with runOnUiThread and then signal the main-thread handler with message 1, 2 or 3. A send
 * stores the server's code in the shared code field before message 2, and a "200" there reloads
 * page one.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.CommentAdapter;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论界面：根据传入的 newsid 或 csldid 加载评论列表并发表评论
 */
public class CommentActivity extends Activity {

	private TextView exit,txt_notice;
	private ImageView img_title_left;
	private XListView list_comment;
	private CommentAdapter commentAdapter;
	/**
	 * Rows shown by the adapter, one map per comment keyed by the JSON field names. They are only
	 * added or cleared on the main thread, where the adapter reads them.
	 */
	private List<HashMap<String, Object>> list;
	private ImageView comment;
	private RelativeLayout comment_edit,comment_relative;
	private TextView comment_cancel,comment_well;
	private EditText edit_comment;
	/**
	 * Each non-empty id starts its own loader. If both are set, both loaders run and a send goes
	 * to the csldid address.
	 */
	private String newsid,csldid;
	private Intent intent;
	/**
	 * Read from SharedPreferences each time the editor opens. An empty username means not logged
	 * in.
	 */
	private String username=null;
	private String nickname=null;
	/**
	 * Server code from the last send. The sending thread writes it before message 2 and the
	 * handler reads it. A non-200 HTTP status or an exception stores "400".
	 */
	private String code="";
	/**
	 * Set by the adapter's reply callback from the tapped row and read later by CommentForReply,
	 * so a reply always refers to the last row tapped.
	 */
	private String original_comment = "";//回复哪条评论
	private String original_name = "";//回复人昵称
	private String original_time = "";//回复时间
	/**
	 * It is 1 on the first load, on refresh and after a successful send. Each load-more adds one
	 * before starting a loader.
	 */
	private int pageNum = 1;//页码


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		init();

		/*---------------------------实现界面控件上移，不遮挡操作区域---------------*/
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	
	private void init(){
		/*---------------顶部导航条的一系列操作---------------*/
		exit=(TextView)findViewById(R.id.exit);
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		/*-----------中间评论列表-----------*/
		list_comment=(XListView)findViewById(R.id.list_comment);
		list=new ArrayList<>();
		// The adapter calls back with the row position when a row's reply button is tapped. The
		// row's content, name and time are captured before the login check.
		commentAdapter=new CommentAdapter(this, list, new CommentAdapter.callBackInterfaceForClick() {
			@Override
			public void click(int position, View view) {

				//每条评论的回复按钮点击事件
				username= (String) SharedPreferencesUtils.get(CommentActivity.this,"username","");
				nickname= (String) SharedPreferencesUtils.get(CommentActivity.this,"nickname","");
				original_comment = (String) list.get(position).get("cmt_content");//回复哪条评论
				//回复人昵称
				if (!list.get(position).get("nickname").equals("")&&
						list.get(position).get("nickname") != null){
					original_name = (String)list.get(position).get("nickname");
				}else {
					original_name = (String)list.get(position).get("username");
				}
				original_time = (String)list.get(position).get("cmt_time");//回复时间

				// Opening the editor registers the cancel and send listeners again. So the send
				// button posts whichever kind, reply or new comment, was opened last.
				if (username != null && !username.equals("")){
					comment_relative.setVisibility(View.GONE);
					comment_edit.setVisibility(View.VISIBLE);

					comment_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							comment_edit.setVisibility(View.GONE);
							comment_relative.setVisibility(View.VISIBLE);
						}
					});

					comment_well.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Empty text only shows a toast. Otherwise the editor closes at once
							// while the sending thread reads the text, which stays in the box
							// until a successful send clears it.
							if (TextUtils.isEmpty(edit_comment.getText().toString())) {
								Toast.makeText(CommentActivity.this,"请填写您的评论！",Toast.LENGTH_SHORT).show();
							} else {
								try {
									new Thread(CommentForReply).start();
								}catch (Exception e){
									e.printStackTrace();
								}
								comment_edit.setVisibility(View.GONE);
								comment_relative.setVisibility(View.VISIBLE);
							}
						}
					});
				}else{
					//未登陆的用户需要先登录
					intent = new Intent(CommentActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		list_comment.setAdapter(commentAdapter);
		/*-----------没有评论时的提示-----------*/
		txt_notice=(TextView)findViewById(R.id.txt_notice);

		// The ids are read before any loader starts, because the loaders pick their addresses from
		// them.
		intent=getIntent();
		newsid=intent.getStringExtra("newsid");
		csldid=intent.getStringExtra("csldid");
		/*-----------底部评论编辑框-----------*/
		comment_relative=(RelativeLayout)findViewById(R.id.comment_relative);//左下角的关闭按钮和评论按钮
		comment=(ImageView)findViewById(R.id.comment);
		comment_edit=(RelativeLayout)findViewById(R.id.comment_edit);
		comment_cancel=(TextView)findViewById(R.id.comment_cancel);
		comment_well=(TextView)findViewById(R.id.comment_well);
		edit_comment=(EditText)findViewById(R.id.edit_comment);
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//这里判断用户是否已经登录
				username= (String) SharedPreferencesUtils.get(CommentActivity.this,"username","");
				nickname= (String) SharedPreferencesUtils.get(CommentActivity.this,"nickname","");
				// Same login check as the reply path, but send is bound to Comment, which posts no
				// reply object.
				if (username != null && !username.equals("")){
					comment_relative.setVisibility(View.GONE);
					comment_edit.setVisibility(View.VISIBLE);

					comment_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							comment_edit.setVisibility(View.GONE);
							comment_relative.setVisibility(View.VISIBLE);
						}
					});

					comment_well.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(edit_comment.getText().toString())) {
								Toast.makeText(CommentActivity.this,"请填写您的评论！",Toast.LENGTH_SHORT).show();
							} else {
								try {
									new Thread(Comment).start();
								}catch (Exception e){
									e.printStackTrace();
								}
								comment_edit.setVisibility(View.GONE);
								comment_relative.setVisibility(View.VISIBLE);
							}
						}
					});
				}else{
					//未登陆的用户需要先登录
					intent = new Intent(CommentActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		/*-----------顶部回退导航点击事件-----------*/
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/*------------评论列表面板，下拉刷新，上拉加载更多------------*/
		list_comment.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//下拉刷新操作
				//这里是加载动画
				ProgressBarUtils.create(CommentActivity.this,"加载中……",true);

				// Refresh clears the rows and resets the page to 1, so the reload replaces the
				// list instead of appending to it.
				list.clear();
				commentAdapter.notifyDataSetChanged();
				pageNum=1;
				if (newsid!=null&&!newsid.equals("")){
					try {
						new Thread(getCommentNews).start();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				if (csldid!=null&&!csldid.equals("")){
					try {
						new Thread(getCommentCsld).start();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadMore() {
				//上拉加载更多操作
				//这里是加载动画
				ProgressBarUtils.create(CommentActivity.this,"加载中……",true);

				// Load-more advances the page before the loader starts. After the first page and
				// two load-mores, pageNum is 3, the request asks for page 3, and its rows are
				// appended.
				pageNum++;
				if (newsid!=null&&!newsid.equals("")){
					try {
						new Thread(getCommentNews).start();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				if (csldid!=null&&!csldid.equals("")){
					try {
						new Thread(getCommentCsld).start();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});

		/*------------开始加载评论数据------------*/
		//这里是加载动画
		ProgressBarUtils.create(this,"加载中……",true);
		// First load: the spinner shown above is dismissed by the handler or by the loader's "400"
		// branch.
		pageNum=1;
		if (newsid!=null&&!newsid.equals("")){
			try {
				new Thread(getCommentNews).start();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (csldid!=null&&!csldid.equals("")){
			try {
				new Thread(getCommentCsld).start();
			}catch (Exception e){
				e.printStackTrace();
			}
		}


	}

	/*------------这里是评论列表加载使用的线程------------*/
	Runnable getCommentNews =new Runnable() {
		@Override
		public void run() {
			String path = "";
			// Page 1 uses the base address. Later pages append a page parameter set to the current
			// pageNum.
			if (pageNum>1){
				if (newsid!=null&&!newsid.equals("")){
					path = "http://www.app-server.example/?m=app&c=app_news_data&a=app_news_comment_list&page="+pageNum;
				}
			}else{
				if (newsid!=null&&!newsid.equals("")){
					path = "http://www.app-server.example/?m=app&c=app_news_data&a=app_news_comment_list";
				}
			}
			HttpPost httpPost = new HttpPost(path);
			// The id travels in a UTF-8 JSON body, not in the address.
			JSONObject param = new JSONObject();
			try {
				param.put("newsid",newsid);
				StringEntity entity = new StringEntity(param.toString(),"UTF-8");
				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200){
					System.out.println("获取评论数据成功");
					String json = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(json);
					final String code = jsonObject.getString("code");
					// "400" stops the spinner and the list's refresh and load-more indicators. It
					// then sends message 3 (no more data) when rows are already shown, or message
					// 1 to show the empty notice.
					if ("400".equals(code)){
						runOnUiThread(new Runnable() {// 视图只能在主线程操作
							public void run() { ProgressBarUtils.cancel(); list_comment.stopRefresh(); list_comment.stopLoadMore(); }
						});
						if (list.size()==0){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(3);
						}
					}else if ("200".equals(code)){
						// Each element becomes one map of eight string fields, plus the nested
						// reply object when present. A missing field throws and ends in the catch,
						// which sends message 1.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						final List<HashMap<String,Object>> rows = new ArrayList<>();
						for (int i=0;i<jsonArray.length();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							HashMap<String,Object> hashMap = new HashMap<>();
							hashMap.put("cmt_time",object.getString("cmt_time"));
							hashMap.put("nickname",object.getString("nickname"));
							hashMap.put("image",object.getString("image"));
							hashMap.put("zname",object.getString("zname"));
							hashMap.put("username",object.getString("username"));
							hashMap.put("datasources",object.getString("datasources"));
							hashMap.put("lou",object.getString("lou"));
							hashMap.put("cmt_content",object.getString("cmt_content"));
							if (object.has("reply")){
								hashMap.put("reply",object.getJSONObject("reply"));
							}
							rows.add(hashMap);
						}
						// Rows are added on the main thread. That post is queued before message 1,
						// so the handler sees the new rows when it refreshes the adapter.
						runOnUiThread(new Runnable() {// 列表数据只能在主线程改动
							public void run() { list.addAll(rows); }
						});
						//这里转到handler中去更新展示的UI
						handler.sendEmptyMessage(1);
					}
				}else{
					// A non-200 HTTP status still sends message 1, so the spinner is dismissed.
					handler.sendEmptyMessage(1);
				}
			}catch (Exception e){
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	};
	Runnable getCommentCsld =new Runnable() {
		@Override
		public void run() {
			String path = "";
			if (pageNum>1){
				if (csldid!=null&&!csldid.equals("")){
					path = "http://www.app-server.example/?m=app&c=app_discuss_data&a=dk_article_comment_list&page="+pageNum;
				}
			}else{
				if (csldid!=null&&!csldid.equals("")){
					path = "http://www.app-server.example/?m=app&c=app_discuss_data&a=dk_article_comment_list";
				}
			}
			HttpPost httpPost = new HttpPost(path);
			JSONObject param = new JSONObject();
			try {
				// The csld id is also sent under the key "newsid".
				param.put("newsid",csldid);
				StringEntity entity = new StringEntity(param.toString(),"UTF-8");
				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200){
					System.out.println("获取评论数据成功");
					String json = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(json);
					final String code = jsonObject.getString("code");
					// Unlike the news loader, "400" here always sends message 1, so loading past
					// the end shows no toast.
					if ("400".equals(code)){
						runOnUiThread(new Runnable() {// 视图只能在主线程操作
							public void run() { ProgressBarUtils.cancel(); list_comment.stopRefresh(); list_comment.stopLoadMore(); }
						});
						handler.sendEmptyMessage(1);
					}else if ("200".equals(code)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						final List<HashMap<String,Object>> rows = new ArrayList<>();
						for (int i=0;i<jsonArray.length();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							HashMap<String,Object> hashMap = new HashMap<>();
							hashMap.put("cmt_time",object.getString("cmt_time"));
							hashMap.put("nickname",object.getString("nickname"));
							hashMap.put("image",object.getString("image"));
							hashMap.put("zname",object.getString("zname"));
							hashMap.put("username",object.getString("username"));
							hashMap.put("datasources",object.getString("datasources"));
							hashMap.put("lou",object.getString("lou"));
							hashMap.put("cmt_content",object.getString("cmt_content"));
							if (object.has("reply")){
								hashMap.put("reply",object.getJSONObject("reply"));
							}
							rows.add(hashMap);
						}
						runOnUiThread(new Runnable() {// 列表数据只能在主线程改动
							public void run() { list.addAll(rows); }
						});
						//这里转到handler中去更新展示的UI
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			}catch (Exception e){
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	};




	/*------------这里是评论发送时候用到的线程------------*/
	Runnable Comment =new Runnable() {
		@Override
		public void run() {
			//这里拿到评论信息上传至服务器
			String path = "";
			// If both ids are set, the second assignment wins and the post goes to the csldid
			// address.
			if (newsid!=null&&!newsid.equals("")){
				path = "http://www.app-server.example/?m=app&c=app_news_data&a=app_news_comment";
			}
			if (csldid!=null&&!csldid.equals("")){
				path = "http://www.app-server.example/?m=app&c=app_discuss_data&a=dk_article_comment";
			}
			// The spinner must be created on the main thread. Message 2 dismisses it.
			runOnUiThread(new Runnable() {// 进度框只能在主线程创建
				public void run() { ProgressBarUtils.create(CommentActivity.this,"发送中……",true); }
			});
			HttpPost httpPost = new HttpPost(path);
			JSONObject param = new JSONObject();
			try {
				// The send time comes from the device clock, formatted as year-month-day
				// hours:minutes:seconds.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String deliverTime = format.format(new Date());
				if (newsid!=null&&!newsid.equals("")){
					param.put("newsid",newsid);
				}
				if (csldid!=null&&!csldid.equals("")){
					param.put("newsid",csldid);
				}
				// The name sent is the stored nickname when there is one, otherwise the username.
				if (nickname!=null&&!nickname.equals("")){
					param.put("username",nickname);
				}else{
					param.put("username",username);
				}
				param.put("content",edit_comment.getText().toString());
				param.put("deliverTime",deliverTime);
				param.put("price","0");
				param.put("from","3");

				StringEntity entity = new StringEntity(param.toString(),"UTF-8");
				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200){
					System.out.println("获取评论数据成功");
					String json = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(json);
					Log.e("aaaaaaaaaaaa", jsonObject.toString());
					// The code is stored before message 2 is sent, so the handler reads this
					// request's result.
					code = jsonObject.getString("code");
					handler.sendEmptyMessage(2);
				}else{
					code = "400";
					handler.sendEmptyMessage(2);
				}
			}catch (Exception e){
				e.printStackTrace();
				code = "400";
				handler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * Same request as Comment, with the reply target added to the body.
	 */
	Runnable CommentForReply =new Runnable() {
		@Override
		public void run() {
			//这里拿到回复信息上传至服务器
			String path = "";
			if (newsid!=null&&!newsid.equals("")){
				path = "http://www.app-server.example/?m=app&c=app_news_data&a=app_news_comment";
			}
			if (csldid!=null&&!csldid.equals("")){
				path = "http://www.app-server.example/?m=app&c=app_discuss_data&a=dk_article_comment";
			}
			runOnUiThread(new Runnable() {// 进度框只能在主线程创建
				public void run() { ProgressBarUtils.create(CommentActivity.this,"发送中……",true); }
			});
			HttpPost httpPost = new HttpPost(path);
			JSONObject param = new JSONObject();
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String deliverTime = format.format(new Date());
				if (newsid!=null&&!newsid.equals("")){
					param.put("newsid",newsid);
				}
				if (csldid!=null&&!csldid.equals("")){
					param.put("newsid",csldid);
				}
				if (nickname!=null&&!nickname.equals("")){
					param.put("username",nickname);
				}else{
					param.put("username",username);
				}
				param.put("content",edit_comment.getText().toString());
				param.put("deliverTime",deliverTime);
				param.put("price","0");
				param.put("from","3");
				// The fields captured when the row was tapped go in a nested "reply" object.
				JSONObject object = new JSONObject();
				Log.e("1233",original_name);
				object.put("original_comment",original_comment);
				object.put("original_name",original_name);
				object.put("original_time",original_time);
				param.put("reply",object);
				StringEntity entity = new StringEntity(param.toString(),"UTF-8");
				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode()==200){
					System.out.println("获取评论数据成功");
					String json = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(json);
					Log.e("aaaaaaaaaaaa", jsonObject.toString());
					code = jsonObject.getString("code");
					handler.sendEmptyMessage(2);
				}else{
					code = "400";
					handler.sendEmptyMessage(2);
				}
			}catch (Exception e){
				e.printStackTrace();
				code = "400";
				handler.sendEmptyMessage(2);
			}
		}
	};


	/*------------这里是评论加载用到的handler------------*/
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread, so messages run there and can touch
			// views and the list.
			switch (msg.what){
				case 1:
					Log.e("1233","1");
					ProgressBarUtils.cancel();
					//展示评论数据，为展示做充分准备
					if (list.size()==0){
						list_comment.setVisibility(View.GONE);
						list_comment.setPullLoadEnable(false);
						txt_notice.setVisibility(View.VISIBLE);
						txt_notice.setText("暂无评论，快来抢沙发");
					}else{

						txt_notice.setVisibility(View.GONE);
						list_comment.setVisibility(View.VISIBLE);
						list_comment.setPullLoadEnable(true);
						// Disabling transcript mode keeps the list from jumping to the bottom when
						// rows are appended.
						list_comment.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
						commentAdapter.notifyDataSetChanged();
						list_comment.stopRefresh();
						list_comment.stopLoadMore();
					}

					break;
				case 2:
					Log.e("1233","2");
					ProgressBarUtils.cancel();
					// Only "200" and "400" get a toast. Any other code just dismisses the spinner.
					if ("400".equals(code)){
						ProgressBarUtils.cancel();
						Toast.makeText(CommentActivity.this,"评论失败，请稍后再试",Toast.LENGTH_SHORT).show();
					}else if ("200".equals(code)){
						ProgressBarUtils.cancel();
						Toast.makeText(CommentActivity.this,"评论成功！",Toast.LENGTH_SHORT).show();
						edit_comment.getText().clear();
						Intent intent = getIntent();
						// Hands RESULT_OK and the starting intent back to the caller for when this
						// screen finishes.
						setResult(RESULT_OK,intent);
						// The list is cleared and page 1 reloaded so the new comment appears. The
						// adapter is notified at once because rows were removed.
						list.clear();
						pageNum = 1;
						if (newsid!=null&&!newsid.equals("")){
							try {
								new Thread(getCommentNews).start();
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						if (csldid!=null&&!csldid.equals("")) {
							try {
								new Thread(getCommentCsld).start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						commentAdapter.notifyDataSetChanged();
					}
					break;
				case 3:
					Log.e("1233","3");
					// Only the news loader sends this, when a later page returns "400" while rows
					// are already shown. That loader has already stopped the spinner.
					Toast.makeText(CommentActivity.this,"已无更多数据",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
